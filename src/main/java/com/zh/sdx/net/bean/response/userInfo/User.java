package com.zh.sdx.net.bean.response.userInfo;

import java.io.Serializable;

public class User implements Serializable {


    /**
     * id : 5
     * name : <hash>
     * iv : null
     * encrypted_data : null
     * realname : 张三
     * idcardno : 000000
     * password : <hash>
     * openid : null
     * union_id : null
     * session_key : null
     * salt : null
     * mobile : 13800000000
     * gender : null
     * picture : null
     * balance : 50
     * deposit : 0.00
     * total_reward : 0.00
     * reward : 0.00
     * user_type : 2
     * create_time : 1554986789793
     * update_time : 1556005345637
     * ali_avatar : null
     * ali_city : null
     * ali_gender : null
     * ali_is_certified : null
     * ali_is_student_certified : null
     * ali_nick_name : null
     * ali_province : null
     * ali_user_id : null
     * ali_user_status : null
     * ali_user_type : null
     * country : null
     * province : null
     * city : null
     * is_delete : 0
     * houtai : 1
     * houtai_url : https://admin.example/#/leaseOrderList/list
     * oid : 1
     * certification : 0
     */

    public int id;
    public String name;
    public String iv;
    public String encrypted_data;
    public String realname;
    public String idcardno;
    public String password;
    public String openid;
    public String union_id;
    public String session_key;
    public String salt;
    public String mobile;
    public String gender;
    public String picture;
    public String balance;                    // 账户余额
    public String deposit;                    // 押金余额
    public String total_reward;               // 总抽佣  累计收益
    public String reward;                     // 抽佣  当年收益
    public int    user_type;                  // 用户类型 用于区分是商家还是普通顾客：1：商家  2：顾客
    public long   create_time;
    public long   update_time;
    public String ali_avatar;
    public String ali_city;
    public String ali_gender;
    public String ali_is_certified;
    public String ali_is_student_certified;
    public String ali_nick_name;
    public String ali_province;
    public String ali_user_id;
    public String ali_user_status;
    public String ali_user_type;
    public String country;
    public String province;
    public String city;
    public int    is_delete;                 //  是否删除 ：0：未删除 1：已删除
    public int    houtai;                    //  0：无商家后台 1：有商家后台
    public String houtai_url;                //  后台楼栋页面
    public int oid;                          //  可用于监控门店的门店id
    public int certification;                // 是否是商家的 0:否 1：是
}

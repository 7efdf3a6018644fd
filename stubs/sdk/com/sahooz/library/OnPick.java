// Stand-in for the sahooz country picker's OnPick: receives the picked country.
package com.sahooz.library;

public interface OnPick {

    void onPick(Country country);
}

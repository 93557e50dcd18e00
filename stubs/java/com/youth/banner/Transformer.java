// Stand-in for the Banner library (com.youth.banner 1.4.x), which no registry serves: the page
// change animations a Banner can be given. This stand-in knows only Default, a plain switch.
package com.youth.banner;

public final class Transformer {

    public static final int Default = 0;

    private Transformer() {
    }
}

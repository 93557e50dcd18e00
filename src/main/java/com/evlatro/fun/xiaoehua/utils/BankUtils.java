/*
 * Maps a server bank code to a display name and an icon through three parallel arrays, looked up
 * by the code's position in BANK_CODES. An unknown code falls back to a generic name and the
 * default icon.
 */
package com.evlatro.fun.xiaoehua.utils;

import com.evlatro.fun.xiaoehua.R;

/**
 * The banks a card may belong to, by the code the server stores.
 */
public class BankUtils {
    /**
     * The three arrays must keep the same order and length, since index i in each describes one
     * bank.
     */
    public static final String[] BANK_CODES = {"ICBC", "ABC", "BOC", "CCB", "CMB"};
    public static final String[] BANK_NAMES = {"工商银行", "农业银行", "中国银行", "建设银行", "招商银行"};
    private static final int[] BANK_ICONS = {R.mipmap.bank_icbc, R.mipmap.bank_abc, R.mipmap.bank_boc,
            R.mipmap.bank_ccb, R.mipmap.bank_cmb};

    public static String getBankName(String bankCode) {
        int index = indexOf(bankCode);
        return index < 0 ? "银行卡" : BANK_NAMES[index];
    }

    public static int getBankIc(String bankCode) {
        int index = indexOf(bankCode);
        return index < 0 ? R.mipmap.bank_default : BANK_ICONS[index];
    }

    /**
     * Exact, case-sensitive match: "icbc" or a null code gives -1.
     */
    private static int indexOf(String bankCode) {
        for (int i = 0; i < BANK_CODES.length; i++) {
            if (BANK_CODES[i].equals(bankCode)) {
                return i;
            }
        }
        return -1;
    }
}

/*
 * Holds the parsed answer with the customer's bank cards: a code, a message and a list of cards.
 * JSONStrToJavaBeanObj passes the whole string to fastjson, which builds the bean and its DataBean
 * items through their setters. BankCardPresenterImpl reads code to decide between showing the
 * cards and showing the message.
 */
package com.evlatro.fun.xiaoehua.model.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evlatro.fun.xiaoehua.base.IBaseBean;

import java.util.List;

/**
 * The customer's bank cards, as GetBankCardList answers.
 */
public class BankCardBean implements IBaseBean {

    private int code;
    /**
     * message is an Object, so callers turn it into text with String.valueOf, which gives "null"
     * when it is absent.
     */
    private Object message;
    /**
     * data stays null if the answer has no data key, and an empty array gives an empty list.
     */
    private List<DataBean> data;

    public static BankCardBean JSONStrToJavaBeanObj(String str) {
        return JSON.parseObject(
                str,
                new TypeReference<BankCardBean>() {
                });
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Id is an int, so a missing id reads as 0.
         */
        private int Id;
        private String CardNo;
        private String BankCode;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getCardNo() {
            return CardNo;
        }

        public void setCardNo(String CardNo) {
            this.CardNo = CardNo;
        }

        public String getBankCode() {
            return BankCode;
        }

        public void setBankCode(String BankCode) {
            this.BankCode = BankCode;
        }
    }
}

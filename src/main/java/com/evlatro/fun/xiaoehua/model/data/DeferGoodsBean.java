/*
 * Holds a parsed answer that lists goods: a code, a message and a list of items.
 * JSONStrToJavaBeanObj has fastjson fill it from the whole string through the setters, the nested
 * DataBean items included. Every item field is a String, so callers convert prices and ids
 * themselves.
 */
package com.evlatro.fun.xiaoehua.model.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evlatro.fun.xiaoehua.base.IBaseBean;

import java.util.List;

/**
 * Goods: those a deferral buys, and the customer's goods orders.
 */
public class DeferGoodsBean implements IBaseBean {

    private int code;
    private Object message;
    /**
     * data stays null if the answer has no data key, and an empty array gives an empty list.
     */
    private List<DataBean> data;

    /**
     * The TypeReference subclass keeps the List<DataBean> element type, so fastjson builds
     * DataBean items.
     */
    public static DeferGoodsBean JSONStrToJavaBeanObj(String str) {
        return JSON.parseObject(
                str,
                new TypeReference<DeferGoodsBean>() {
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
         * Unlike the int Id in BankCardBean, this Id is a String, so ids are compared with equals,
         * not ==.
         */
        private String Id;
        /**
         * Icon holds the server's value, not a drawable resource id like those BankUtils returns.
         */
        private String Icon;
        private String Title;
        private String ProductName;
        /**
         * NowPrice is text; once parsed to a double, "12.50" prints as 12.5, so the shown price
         * must be formatted.
         */
        private String NowPrice;

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getProductName() {
            return ProductName;
        }

        public void setProductName(String ProductName) {
            this.ProductName = ProductName;
        }

        public String getNowPrice() {
            return NowPrice;
        }

        public void setNowPrice(String NowPrice) {
            this.NowPrice = NowPrice;
        }
    }
}

/*
 * Maps a JSON reply into a user summary: JSONStrToJavaBeanObj gives the text to fastjson, which
 * builds a UserBean, its DataBean, and the customer and order-count objects inside it through
 * their setters. The outer layer carries a code, message, description and data. DataBean groups a
 * customer record, a set of order counters and one wrapper-typed figure. Nothing is computed or
 * checked after parsing.
 */
package com.evlatro.fun.xiaoehua.model.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * Does not implement IBaseBean, so it can't be passed where that interface is required.
 */
public class UserBean {

    private int code;
    private Object message;
    private Object description;
    private DataBean data;

    /**
     * Parses the whole tree in one call. Invalid JSON makes fastjson throw, and a reply without
     * data leaves getData() returning null.
     */
    public static UserBean JSONStrToJavaBeanObj(String str) {
        return JSON.parseObject(
                str,
                new TypeReference<UserBean>() {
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

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * These fields start lower-case, unlike those in the nested classes; either way the setter
         * names give the properties customer, orderStat and recentRepay.
         */
        private CustomerBean customer;
        private OrderStatBean orderStat;
        /**
         * A Double, so an absent value stays null rather than 0.0; callers check for null before
         * unboxing.
         */
        private Double recentRepay;

        public CustomerBean getCustomer() {
            return customer;
        }

        public void setCustomer(CustomerBean customer) {
            this.customer = customer;
        }

        public OrderStatBean getOrderStat() {
            return orderStat;
        }

        public void setOrderStat(OrderStatBean orderStat) {
            this.orderStat = orderStat;
        }

        public Double getRecentRepay() {
            return recentRepay;
        }

        public void setRecentRepay(Double recentRepay) {
            this.recentRepay = recentRepay;
        }

        public static class CustomerBean {

            /**
             * NickName and HeadIcon are Object while TrueName and PhoneNo are String, so the first
             * two need a runtime type check before use.
             */
            private Object NickName;
            private String TrueName;
            private String PhoneNo;
            private Object HeadIcon;
            /**
             * A wrapper type like recentRepay, so it is null when the key is missing.
             */
            private Double LoanLimit;

            public Object getNickName() {
                return NickName;
            }

            public void setNickName(Object NickName) {
                this.NickName = NickName;
            }

            public String getTrueName() {
                return TrueName;
            }

            public void setTrueName(String trueName) {
                TrueName = trueName;
            }

            public String getPhoneNo() {
                return PhoneNo;
            }

            public void setPhoneNo(String phoneNo) {
                PhoneNo = phoneNo;
            }

            public Object getHeadIcon() {
                return HeadIcon;
            }

            public void setHeadIcon(Object HeadIcon) {
                this.HeadIcon = HeadIcon;
            }

            public Double getLoanLimit() {
                return LoanLimit;
            }

            public void setLoanLimit(Double loanLimit) {
                LoanLimit = loanLimit;
            }
        }

        /**
         * Four counters as primitive ints, each 0 when its key is absent, so a missing counter and
         * a true zero look the same.
         */
        public static class OrderStatBean {

            private int UnPay;
            private int UnDeliver;
            private int UnReceive;
            private int Refund;

            public int getUnPay() {
                return UnPay;
            }

            public void setUnPay(int UnPay) {
                this.UnPay = UnPay;
            }

            public int getUnDeliver() {
                return UnDeliver;
            }

            public void setUnDeliver(int UnDeliver) {
                this.UnDeliver = UnDeliver;
            }

            public int getUnReceive() {
                return UnReceive;
            }

            public void setUnReceive(int UnReceive) {
                this.UnReceive = UnReceive;
            }

            public int getRefund() {
                return Refund;
            }

            public void setRefund(int Refund) {
                this.Refund = Refund;
            }
        }
    }
}

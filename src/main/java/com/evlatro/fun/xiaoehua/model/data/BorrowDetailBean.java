/*
 * Holds the parsed answer for one borrow: a code and a message around a data object with three
 * parts. BorrowInfo carries the amounts, term, card and two flags; RepayInfo carries the amounts
 * due, paid and left, with dates; Trace carries the steps in order. JSONStrToJavaBeanObj parses
 * the whole string with fastjson, which fills each nested class through its setters.
 */
package com.evlatro.fun.xiaoehua.model.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evlatro.fun.xiaoehua.base.IBaseBean;

import java.util.List;

/**
 * One borrow: its figures and card, its repayment state and the steps it went through.
 */
public class BorrowDetailBean implements IBaseBean {

    /**
     * code is an int, so an answer without code reads as 0.
     */
    private int code;
    private Object message;
    private DataBean data;

    /**
     * The anonymous TypeReference subclass gives fastjson the full type, including the nested
     * classes it must build.
     */
    public static BorrowDetailBean JSONStrToJavaBeanObj(String str) {
        return JSON.parseObject(
                str,
                new TypeReference<BorrowDetailBean>() {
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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Each of the three parts stays null when the answer leaves it out, so readers must check
         * it before use.
         */
        private BorrowInfoBean BorrowInfo;
        private RepayInfoBean RepayInfo;
        /**
         * Trace keeps the order of the answer's array.
         */
        private List<TraceBean> Trace;

        public BorrowInfoBean getBorrowInfo() {
            return BorrowInfo;
        }

        public void setBorrowInfo(BorrowInfoBean BorrowInfo) {
            this.BorrowInfo = BorrowInfo;
        }

        public RepayInfoBean getRepayInfo() {
            return RepayInfo;
        }

        public void setRepayInfo(RepayInfoBean RepayInfo) {
            this.RepayInfo = RepayInfo;
        }

        /**
         * Returns the list itself, so a caller's changes alter this bean.
         */
        public List<TraceBean> getTrace() {
            return Trace;
        }

        public void setTrace(List<TraceBean> Trace) {
            this.Trace = Trace;
        }

        /**
         * Amounts are boxed, so an absent one is null.
         */
        public static class BorrowInfoBean {

            /**
             * The amounts are Doubles, so display must round: 0.1 + 0.2 prints as
             * 0.30000000000000004.
             */
            private Double BorrowAmount;
            private Double IncomeAmount;
            private Double RateFee;
            private Double ServiceFee;
            /**
             * LoanPeriod and BorrowTime are strings shown as sent; nothing here parses them.
             */
            private String LoanPeriod;
            private String BorrowTime;
            private String BankCardNo;
            private String BankCode;
            /**
             * These flags are primitive booleans, so a missing flag reads as false.
             */
            private boolean IsShowDelay;
            private boolean IsShowRepayment;

            public Double getBorrowAmount() {
                return BorrowAmount;
            }

            public void setBorrowAmount(Double BorrowAmount) {
                this.BorrowAmount = BorrowAmount;
            }

            public Double getIncomeAmount() {
                return IncomeAmount;
            }

            public void setIncomeAmount(Double IncomeAmount) {
                this.IncomeAmount = IncomeAmount;
            }

            public Double getRateFee() {
                return RateFee;
            }

            public void setRateFee(Double RateFee) {
                this.RateFee = RateFee;
            }

            public Double getServiceFee() {
                return ServiceFee;
            }

            public void setServiceFee(Double ServiceFee) {
                this.ServiceFee = ServiceFee;
            }

            public String getLoanPeriod() {
                return LoanPeriod;
            }

            public void setLoanPeriod(String LoanPeriod) {
                this.LoanPeriod = LoanPeriod;
            }

            public String getBorrowTime() {
                return BorrowTime;
            }

            public void setBorrowTime(String BorrowTime) {
                this.BorrowTime = BorrowTime;
            }

            public String getBankCardNo() {
                return BankCardNo;
            }

            public void setBankCardNo(String BankCardNo) {
                this.BankCardNo = BankCardNo;
            }

            public String getBankCode() {
                return BankCode;
            }

            public void setBankCode(String BankCode) {
                this.BankCode = BankCode;
            }

            /**
             * The doubled "is" comes from the bean rule that prefixes "is" to the property
             * IsShowDelay.
             */
            public boolean isIsShowDelay() {
                return IsShowDelay;
            }

            public void setIsShowDelay(boolean IsShowDelay) {
                this.IsShowDelay = IsShowDelay;
            }

            public boolean isIsShowRepayment() {
                return IsShowRepayment;
            }

            public void setIsShowRepayment(boolean IsShowRepayment) {
                this.IsShowRepayment = IsShowRepayment;
            }
        }

        /**
         * LastRepayTime stays null until a repayment.
         */
        public static class RepayInfoBean {

            /**
             * OverdueRate is text while the money fields are Doubles, so it is shown as sent and
             * takes no part in sums here.
             */
            private String OverdueRate;
            /**
             * A sum over RepayAmount, RemainAmount and Repayed must check each one for null,
             * because unboxing null throws.
             */
            private Double RepayAmount;
            private Double RemainAmount;
            private Double Repayed;
            /**
             * ExpireTime is a String, so comparing deadlines needs parsing first.
             */
            private String ExpireTime;
            private String LastRepayTime;

            public String getOverdueRate() {
                return OverdueRate;
            }

            public void setOverdueRate(String OverdueRate) {
                this.OverdueRate = OverdueRate;
            }

            public Double getRepayAmount() {
                return RepayAmount;
            }

            public void setRepayAmount(Double RepayAmount) {
                this.RepayAmount = RepayAmount;
            }

            public Double getRemainAmount() {
                return RemainAmount;
            }

            public void setRemainAmount(Double RemainAmount) {
                this.RemainAmount = RemainAmount;
            }

            public Double getRepayed() {
                return Repayed;
            }

            public void setRepayed(Double Repayed) {
                this.Repayed = Repayed;
            }

            public String getExpireTime() {
                return ExpireTime;
            }

            public void setExpireTime(String ExpireTime) {
                this.ExpireTime = ExpireTime;
            }

            public String getLastRepayTime() {
                return LastRepayTime;
            }

            public void setLastRepayTime(String LastRepayTime) {
                this.LastRepayTime = LastRepayTime;
            }
        }

        /**
         * Its three texts line up with BorrowDetailStepView's three setters.
         */
        public static class TraceBean {

            /**
             * All three are strings taken as sent; a missing one is null.
             */
            private String CreateTime;
            private String Summary;
            private String Detail;

            public String getCreateTime() {
                return CreateTime;
            }

            public void setCreateTime(String CreateTime) {
                this.CreateTime = CreateTime;
            }

            public String getSummary() {
                return Summary;
            }

            public void setSummary(String Summary) {
                this.Summary = Summary;
            }

            public String getDetail() {
                return Detail;
            }

            public void setDetail(String Detail) {
                this.Detail = Detail;
            }
        }
    }
}

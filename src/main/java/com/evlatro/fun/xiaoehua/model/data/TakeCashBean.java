/*
 * Describes the nested JSON reply that JSONStrToJavaBeanObj turns into objects with fastjson. The
 * top level holds a status code, two untyped fields and one DataBean, which owns user figures, a
 * cash-loan entry, two notifications and several lists. fastjson creates each nested static class
 * separately and fills its private fields through its setters, so each key that should arrive
 * needs a matching setter. No method here validates or derives anything: amounts, times and links
 * stay as the JSON gave them, and any absent object or list is left null.
 */
package com.evlatro.fun.xiaoehua.model.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evlatro.fun.xiaoehua.base.IBaseBean;

import java.util.List;

public class TakeCashBean implements IBaseBean {

    /**
     * Left at 0 when the key is missing, so 0 can't be told apart from an absent code.
     */
    private int code;
    /**
     * Object-typed, so it holds whatever value fastjson produced for the key; check its runtime
     * type before use.
     */
    private Object message;
    private Object description;
    /**
     * A single object rather than a list. It stays null when the key is absent, so read its
     * members only after a null check.
     */
    private DataBean data;

    /**
     * The anonymous TypeReference subclass records TakeCashBean as the target type. fastjson then
     * follows the setter parameter types, including the element types of the List setters, to pick
     * the class for each inner object. Text that isn't valid JSON makes fastjson throw.
     */
    public static TakeCashBean JSONStrToJavaBeanObj(String str) {
        return JSON.parseObject(
                str,
                new TypeReference<TakeCashBean>() {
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

    /**
     * Static, so fastjson can create it without an enclosing TakeCashBean instance; the same holds
     * for every class nested below it.
     */
    public static class DataBean {

        /**
         * Each nested object field stays null when its key is absent, so callers null-check before
         * reading its members.
         */
        private UserInfoBean UserInfo;
        private String CustomerServiceTel;
        private String CustomerServiceQQ;
        private String WeiXinAccount;
        private String WeiXinUrl;
        /**
         * Primitive boolean, so an absent key reads as false.
         */
        private boolean IsShowCashLoan;
        private CashLoanBean CashLoan;
        private CustNotificationBean CustNotification;
        private SystemNotificationBean SystemNotification;
        /**
         * Raw strings: nothing here converts the entries, so callers that need numbers must parse
         * each one.
         */
        private List<String> ChoiceLimit;
        /**
         * Starts lower-case, unlike its siblings. Its setter still yields the property
         * indexBannerUrl, in the same form that setChoiceLimit yields choiceLimit.
         */
        private List<String> indexBannerUrl;
        /**
         * fastjson reads the element type from the generic parameter of the setter, so each entry
         * arrives as a BannerListBean rather than a map.
         */
        private List<BannerListBean> BannerList;

        public UserInfoBean getUserInfo() {
            return UserInfo;
        }

        public void setUserInfo(UserInfoBean UserInfo) {
            this.UserInfo = UserInfo;
        }

        public CustNotificationBean getCustNotification() {
            return CustNotification;
        }

        public void setCustNotification(CustNotificationBean CustNotification) {
            this.CustNotification = CustNotification;
        }

        public SystemNotificationBean getSystemNotification() {
            return SystemNotification;
        }

        public void setSystemNotification(SystemNotificationBean SystemNotification) {
            this.SystemNotification = SystemNotification;
        }

        /**
         * The doubled Is keeps the getter and setter on one property. Under the JavaBean rule for
         * boolean getters, isIsShowCashLoan and setIsShowCashLoan both name isShowCashLoan,
         * whereas a getter called isShowCashLoan would name showCashLoan.
         */
        public boolean isIsShowCashLoan() {
            return IsShowCashLoan;
        }

        public void setIsShowCashLoan(boolean IsShowCashLoan) {
            this.IsShowCashLoan = IsShowCashLoan;
        }

        public CashLoanBean getCashLoan() {
            return CashLoan;
        }

        public void setCashLoan(CashLoanBean CashLoan) {
            this.CashLoan = CashLoan;
        }

        public String getCustomerServiceQQ() {
            return CustomerServiceQQ;
        }

        public void setCustomerServiceQQ(String customerServiceQQ) {
            CustomerServiceQQ = customerServiceQQ;
        }

        public String getCustomerServiceTel() {
            return CustomerServiceTel;
        }

        public void setCustomerServiceTel(String customerServiceTel) {
            CustomerServiceTel = customerServiceTel;
        }

        public String getWeiXinAccount() {
            return WeiXinAccount;
        }

        public void setWeiXinAccount(String weiXinAccount) {
            WeiXinAccount = weiXinAccount;
        }

        public String getWeiXinUrl() {
            return WeiXinUrl;
        }

        public void setWeiXinUrl(String weiXinUrl) {
            WeiXinUrl = weiXinUrl;
        }

        public List<String> getChoiceLimit() {
            return ChoiceLimit;
        }

        public void setChoiceLimit(List<String> ChoiceLimit) {
            this.ChoiceLimit = ChoiceLimit;
        }

        public List<String> getIndexBannerUrl() {
            return indexBannerUrl;
        }

        public void setIndexBannerUrl(List<String> indexBannerUrl) {
            this.indexBannerUrl = indexBannerUrl;
        }

        public List<BannerListBean> getBannerList() {
            return BannerList;
        }

        public void setBannerList(List<BannerListBean> BannerList) {
            this.BannerList = BannerList;
        }

        /**
         * Mixes wrapper and primitive types: BorrowLimit and Refund are Double and stay null when
         * missing, while the int and boolean fields fall back to 0 and false.
         */
        public static class UserInfoBean {

            /**
             * Unboxing a null value here into a double throws NullPointerException, so check for
             * null first.
             */
            private Double BorrowLimit;
            private Double Refund;
            private int RefundToday;
            private int BorrowOut;
            private int Cost;
            private boolean IsIdentityVerify;
            private boolean IsContactVerify;
            private boolean IsZhimaVerify;
            private boolean IsMobSupplierVerify;
            private boolean IsTaobaoVerify;
            private boolean MobVerifyOn;
            private LastBorrowBean LastBorrow;
            /**
             * Each element becomes a ConfigBean; the list is null, not empty, when the key is
             * missing.
             */
            private List<ConfigBean> Config;

            public Double getBorrowLimit() {
                return BorrowLimit;
            }

            public void setBorrowLimit(Double BorrowLimit) {
                this.BorrowLimit = BorrowLimit;
            }

            public Double getRefund() {
                return Refund;
            }

            public void setRefund(Double refund) {
                Refund = refund;
            }

            public int getRefundToday() {
                return RefundToday;
            }

            public void setRefundToday(int RefundToday) {
                this.RefundToday = RefundToday;
            }

            public int getBorrowOut() {
                return BorrowOut;
            }

            public void setBorrowOut(int BorrowOut) {
                this.BorrowOut = BorrowOut;
            }

            public int getCost() {
                return Cost;
            }

            public void setCost(int Cost) {
                this.Cost = Cost;
            }

            /**
             * Each Is-prefixed flag gets an isIs getter for the same reason as IsShowCashLoan: it
             * keeps the getter and setter on one property name.
             */
            public boolean isIsIdentityVerify() {
                return IsIdentityVerify;
            }

            public void setIsIdentityVerify(boolean IsIdentityVerify) {
                this.IsIdentityVerify = IsIdentityVerify;
            }

            public boolean isIsContactVerify() {
                return IsContactVerify;
            }

            public void setIsContactVerify(boolean IsContactVerify) {
                this.IsContactVerify = IsContactVerify;
            }

            public boolean isIsZhimaVerify() {
                return IsZhimaVerify;
            }

            public void setIsZhimaVerify(boolean IsZhimaVerify) {
                this.IsZhimaVerify = IsZhimaVerify;
            }

            public boolean isIsMobSupplierVerify() {
                return IsMobSupplierVerify;
            }

            public void setIsMobSupplierVerify(boolean IsMobSupplierVerify) {
                this.IsMobSupplierVerify = IsMobSupplierVerify;
            }

            public boolean isIsTaobaoVerify() {
                return IsTaobaoVerify;
            }

            public void setIsTaobaoVerify(boolean IsTaobaoVerify) {
                this.IsTaobaoVerify = IsTaobaoVerify;
            }

            /**
             * The field has no Is prefix, so the plain isMobVerifyOn getter already matches
             * setMobVerifyOn.
             */
            public boolean isMobVerifyOn() {
                return MobVerifyOn;
            }

            public void setMobVerifyOn(boolean MobVerifyOn) {
                this.MobVerifyOn = MobVerifyOn;
            }

            public LastBorrowBean getLastBorrow() {
                return LastBorrow;
            }

            public void setLastBorrow(LastBorrowBean LastBorrow) {
                this.LastBorrow = LastBorrow;
            }

            public List<ConfigBean> getConfig() {
                return Config;
            }

            public void setConfig(List<ConfigBean> Config) {
                this.Config = Config;
            }

            public static class LastBorrowBean {

                private String BorrowNo;
                /**
                 * The amount and times are held as text, unlike the Double figures in
                 * UserInfoBean, so any arithmetic or date handling needs the caller to parse them.
                 */
                private String BorrowAmount;
                private String BorrowTime;
                private String ExpireTime;
                /**
                 * Kept as a bare int; an absent key reads as 0.
                 */
                private int Status;

                public String getBorrowAmount() {
                    return BorrowAmount;
                }

                public void setBorrowAmount(String BorrowAmount) {
                    this.BorrowAmount = BorrowAmount;
                }

                public String getBorrowTime() {
                    return BorrowTime;
                }

                public void setBorrowTime(String borrowTime) {
                    BorrowTime = borrowTime;
                }

                public String getExpireTime() {
                    return ExpireTime;
                }

                public void setExpireTime(String ExpireTime) {
                    this.ExpireTime = ExpireTime;
                }

                public int getStatus() {
                    return Status;
                }

                public void setStatus(int Status) {
                    this.Status = Status;
                }

                public String getBorrowNo() {
                    return BorrowNo;
                }

                public void setBorrowNo(String borrowNo) {
                    BorrowNo = borrowNo;
                }
            }

            /**
             * One entry of the Config list: a period given as text, alongside a primitive rate and
             * fee. For an entry missing both numeric keys, getRate returns 0.0 and getServiceFee
             * returns 0.
             */
            public static class ConfigBean {

                private String LoanPeriod;
                private double Rate;
                private int ServiceFee;

                public String getLoanPeriod() {
                    return LoanPeriod;
                }

                public void setLoanPeriod(String LoanPeriod) {
                    this.LoanPeriod = LoanPeriod;
                }

                public double getRate() {
                    return Rate;
                }

                public void setRate(double Rate) {
                    this.Rate = Rate;
                }

                public int getServiceFee() {
                    return ServiceFee;
                }

                public void setServiceFee(int ServiceFee) {
                    this.ServiceFee = ServiceFee;
                }
            }
        }

        /**
         * A flat set of text fields. Amount is a String rather than a number, and both Url fields
         * are kept exactly as received.
         */
        public static class CashLoanBean {

            private String Name;
            private String Remark;
            private String Amount;
            private String Img_Url;
            private String H5_Url;

            public String getName() {
                return Name;
            }

            public void setName(String Name) {
                this.Name = Name;
            }

            public String getRemark() {
                return Remark;
            }

            public void setRemark(String Remark) {
                this.Remark = Remark;
            }

            public String getAmount() {
                return Amount;
            }

            public void setAmount(String Amount) {
                this.Amount = Amount;
            }

            public String getImg_Url() {
                return Img_Url;
            }

            public void setImg_Url(String Img_Url) {
                this.Img_Url = Img_Url;
            }

            public String getH5_Url() {
                return H5_Url;
            }

            public void setH5_Url(String H5_Url) {
                this.H5_Url = H5_Url;
            }
        }

        /**
         * Holds one notification's text fields plus an int OpenType that reads 0 when absent;
         * CreateTime stays unparsed text.
         */
        public static class CustNotificationBean {

            private String Title;
            private String Detail;
            private String Icon;
            private int OpenType;
            private String CreateTime;

            public String getTitle() {
                return Title;
            }

            public void setTitle(String Title) {
                this.Title = Title;
            }

            public String getDetail() {
                return Detail;
            }

            public void setDetail(String Detail) {
                this.Detail = Detail;
            }

            public String getIcon() {
                return Icon;
            }

            public void setIcon(String Icon) {
                this.Icon = Icon;
            }

            public int getOpenType() {
                return OpenType;
            }

            public void setOpenType(int OpenType) {
                this.OpenType = OpenType;
            }

            public String getCreateTime() {
                return CreateTime;
            }

            public void setCreateTime(String CreateTime) {
                this.CreateTime = CreateTime;
            }
        }

        /**
         * Has the same fields as CustNotificationBean except Icon, which is Object here. Code that
         * handles both notification kinds must check the icon's runtime type instead of treating
         * it as a String.
         */
        public static class SystemNotificationBean {

            private String Title;
            private String Detail;
            private Object Icon;
            private int OpenType;
            private String CreateTime;

            public String getTitle() {
                return Title;
            }

            public void setTitle(String Title) {
                this.Title = Title;
            }

            public String getDetail() {
                return Detail;
            }

            public void setDetail(String Detail) {
                this.Detail = Detail;
            }

            public Object getIcon() {
                return Icon;
            }

            public void setIcon(Object Icon) {
                this.Icon = Icon;
            }

            public int getOpenType() {
                return OpenType;
            }

            public void setOpenType(int OpenType) {
                this.OpenType = OpenType;
            }

            public String getCreateTime() {
                return CreateTime;
            }

            public void setCreateTime(String CreateTime) {
                this.CreateTime = CreateTime;
            }
        }

        /**
         * One element of BannerList. Url and Link are separate strings, both kept exactly as
         * received.
         */
        public static class BannerListBean {

            private String Title;
            private String Url;
            private String Link;

            public String getTitle() {
                return Title;
            }

            public void setTitle(String Title) {
                this.Title = Title;
            }

            public String getUrl() {
                return Url;
            }

            public void setUrl(String Url) {
                this.Url = Url;
            }

            public String getLink() {
                return Link;
            }

            public void setLink(String Link) {
                this.Link = Link;
            }
        }
    }
}

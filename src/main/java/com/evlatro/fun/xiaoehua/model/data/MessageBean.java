/*
 * Turns a JSON reply into plain beans: JSONStrToJavaBeanObj hands the text to fastjson, which
 * creates a MessageBean and fills it, and each element of its data list, through the public
 * setters. The outer bean carries a numeric code, two untyped fields and a list of DataBean
 * records. Nothing here checks or converts the values, so callers read them straight from the
 * getters after parsing.
 */
package com.evlatro.fun.xiaoehua.model.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evlatro.fun.xiaoehua.base.IBaseBean;

import java.util.List;

public class MessageBean implements IBaseBean {

    /**
     * Primitive, so it reads 0 when the JSON has no such key, and a missing code can't be told
     * apart from a real 0.
     */
    private int code;
    /**
     * Declared as Object, so it holds whatever fastjson builds for the JSON value, such as a
     * string, a number or a nested object; callers must check its runtime type before casting.
     */
    private Object message;
    private Object description;
    /**
     * Stays null, not empty, when the JSON lacks the key.
     */
    private List<DataBean> data;

    /**
     * Text that isn't valid JSON makes fastjson throw rather than return a half-filled bean.
     */
    public static MessageBean JSONStrToJavaBeanObj(String str) {
        return JSON.parseObject(
                str,
                new TypeReference<MessageBean>() {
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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static, so fastjson can create each element of the data list without an enclosing
     * MessageBean instance.
     */
    public static class DataBean {

        /**
         * fastjson reaches these private fields only through the setters below, so each property
         * takes its name from its setter; for example, setNotifyType gives notifyType.
         */
        private int Id;
        private String Title;
        private String Detail;
        private String Icon;
        private int NotifyType;
        private int OpenType;
        private int CustomerId;
        private int Status;
        /**
         * Times are kept as the raw JSON text and are not parsed here.
         */
        private String ExpireTime;
        private String CreateTime;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getDetail() {
            return Detail;
        }

        public void setDetail(String detail) {
            Detail = detail;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String icon) {
            Icon = icon;
        }

        public int getNotifyType() {
            return NotifyType;
        }

        public void setNotifyType(int notifyType) {
            NotifyType = notifyType;
        }

        public int getOpenType() {
            return OpenType;
        }

        public void setOpenType(int openType) {
            OpenType = openType;
        }

        public int getCustomerId() {
            return CustomerId;
        }

        public void setCustomerId(int customerId) {
            CustomerId = customerId;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int status) {
            Status = status;
        }

        public String getExpireTime() {
            return ExpireTime;
        }

        public void setExpireTime(String expireTime) {
            ExpireTime = expireTime;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }
    }
}

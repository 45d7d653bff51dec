/*
 * Holds one selected case and its share data. All fields are private and are read and written only
 * through getters and setters that store values exactly as given, with no checks. As a result,
 * null or empty strings pass through unchanged.
 */
package com.pelvedor.gzq.entity;

import java.util.List;

public class SiftEntity {
    private String name; //名称
    private String caseuser;//people
    private String id; //案例id
    private String casetype; //案例type
    private String picture;  //案例url
    private String weburl; //网页案例url
    private String shareimg; //分享图片
    /**
     * The setter stores the caller's list itself, so later changes made outside this class show up
     * here.
     */
    private List<String> sharetype; //分享网站类型
    private String sharetitle;  //分享标题
    private String shareurl; //分享网络链接

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    /**
     * Returns the stored list, not a copy, so callers can change it in place.
     */
    public List<String> getSharetype() {
        return sharetype;
    }

    public void setSharetype(List<String> sharetype) {
        this.sharetype = sharetype;
    }

    public String getShareimg() {
        return shareimg;
    }

    public void setShareimg(String shareimg) {
        this.shareimg = shareimg;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setCaseuser (String caseuser){this.caseuser = caseuser;}
    public void setId(String id) {
        this.id = id;
    }
    /**
     * The parameter is named type but fills casetype. The class has no field called type.
     */
    public void setCasetype(String type){this.casetype = type;}
    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getName() {
        return name;
    }
    public String getCaseuser(){return caseuser;}
    public String getId() {
        return id;
    }
    /**
     * Reads the value that setCasetype stored.
     */
    public String getCasetype() {return casetype;}
    public String getPicture() {
        return picture;
    }
}

/*
 * Holds a user profile card: an int uid plus name, ages, place, attention brand, gender, head logo
 * and constellations. All fields are private behind plain getters and setters that store values as
 * given. No setter checks its input, so null or empty strings pass through unchanged.
 */
package com.pelvedor.gzq.entity;

public class StarEntity {
    /**
     * As a primitive int, uid reads 0 until setUid runs.
     */
    private int uid;
    private String name;
    /**
     * Ages is a string, so callers must parse it before any numeric use.
     */
    private String ages;
    private String place;
    private String attentionBrand;
    private String gender;
    private String headlogo;
    private String constellations;

    public String getConstellations() {
        return constellations;
    }

    public void setConstellations(String constellations) {
        this.constellations = constellations;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAges(String ages) {
        this.ages = ages;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setAttentionBrand(String attentionBrand) {
        this.attentionBrand = attentionBrand;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadlogo(String headlogo) {
        this.headlogo = headlogo;
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAges() {
        return ages;
    }

    public String getPlace() {
        return place;
    }

    public String getAttentionBrand() {
        return attentionBrand;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadlogo() {
        return headlogo;
    }
}

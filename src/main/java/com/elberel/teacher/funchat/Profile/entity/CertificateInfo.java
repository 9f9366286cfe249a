/*
 * Serializable holder for a teacher's certificate entries, with one String per named certificate
 * plus a catch-all other field. Each field is read and written through a plain getter and setter
 * pair with no checks, so any of them may be null.
 */
package com.elberel.teacher.funchat.Profile.entity;

import java.io.Serializable;

public class CertificateInfo implements Serializable {

    private String tesol;
    private String tefl;
    private String celta;
    private String tesl;
    private String other;

    public String getTesol() {
        return tesol;
    }

    public void setTesol(String tesol) {
        this.tesol = tesol;
    }

    public String getTefl() {
        return tefl;
    }

    public void setTefl(String tefl) {
        this.tefl = tefl;
    }

    public String getCelta() {
        return celta;
    }

    public void setCelta(String celta) {
        this.celta = celta;
    }

    public String getTesl() {
        return tesl;
    }

    public void setTesl(String tesl) {
        this.tesl = tesl;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    @Override
    public String toString() {
        return "CertificateInfo{" +
                "tesol='" + tesol + '\'' +
                ", tefl='" + tefl + '\'' +
                ", celta='" + celta + '\'' +
                ", tesl='" + tesl + '\'' +
                ", other='" + other + '\'' +
                '}';
    }
}

package com.sollatix.demo.entity;

/**
 * A text published by the server (base/content), e.g. the privacy policy; content is HTML.
 */
public class Cont {

    private String contCode;
    private String title;
    private String content;

    public String getContCode() {
        return contCode;
    }

    public void setContCode(String contCode) {
        this.contCode = contCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

package com.alterel.xcamera.dao;

/**
 * A stored effect (sticker or mapping filter): its name, type and state, and the folder its files
 * are in.
 */
public class EffectInfo {
    private Long id;
    private String name;
    private String folder;
    private Integer type;
    private Integer state;

    public EffectInfo(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /** Where the effect's request reads its settings: the effect's own folder. */
    public String getRequestConfig() {
        return folder + "/" + name;
    }

    /** Where the effect's filter reads its pictures: the effect's own folder. */
    public String getFilterConfig() {
        return folder + "/" + name;
    }
}

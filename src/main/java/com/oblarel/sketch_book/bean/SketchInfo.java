/*
 * Holds one drawing's stored fields in a plain bean, with constructors that differ in which values
 * they fill and which they default. The fullest constructor sets every field, and the shorter ones
 * chain to it. They leave id null and version and scale at zero, and they either take a uuid or
 * generate a random one.
 */
package com.oblarel.sketch_book.bean;

import java.util.UUID;

/**
 * One drawing: the greenDAO entity of DrawTableDao (table vson_draw_entity).
 */
public class SketchInfo {
    /** Key. */
    private Long id;
    /** Canvas width (column w). */
    private int type;
    /** Canvas height (column h). */
    private int pageCount;
    /** Total stroke size (column t). */
    private long createTime;
    /** Stroke JSON, or the path when the strokes are kept in SketchPrefs (column i). */
    private String name;
    /** Picture path (column pic_name). */
    private String path;
    /** Points received so far (column pack_num). */
    private int version;
    /** Total points expected (column pack_num_length). */
    private int state;
    /** Cache key (column e). */
    private String uuid;
    /** Column s. */
    private float scale;
    /** Pressure maximum (column pressure_max). */
    private int category;

    /**
     * Leaves every field at its Java default: id and the strings null, the numbers zero.
     */
    public SketchInfo() {
    }

    public SketchInfo(Long id, int type, int pageCount, long createTime, String name, String path, int version, int state, String uuid, float scale, int category) {
        this.id = id;
        this.type = type;
        this.pageCount = pageCount;
        this.createTime = createTime;
        this.name = name;
        this.path = path;
        this.version = version;
        this.state = state;
        this.uuid = uuid;
        this.scale = scale;
        this.category = category;
    }

    /**
     * Chosen over the int-first constructors because its first argument is a String; pass an
     * existing uuid to keep a drawing's key.
     */
    public SketchInfo(String uuid, int type, int pageCount, long createTime, String name, String path, int category) {
        // id stays null, and version, state and scale start at 0; only the caller's uuid and
        // drawing fields are kept.
        this(null, type, pageCount, createTime, name, path, 0, 0, uuid, 0, category);
    }

    /**
     * A new drawing, with a uuid of its own.
     */
    public SketchInfo(int type, int pageCount, long createTime, String name, String path, int category) {
        // UUID.randomUUID gives a random version 4 UUID in its 36-character hyphenated form, so
        // each new drawing gets a distinct key.
        this(UUID.randomUUID().toString(), type, pageCount, createTime, name, path, category);
    }

    /**
     * A page being received from the tablet: state is the total of points it will have.
     */
    public SketchInfo(int type, int pageCount, long createTime, String name, String path, int state, int category) {
        this(type, pageCount, createTime, name, path, category);
        // Set after the chained call, which put 0 there. For example, new SketchInfo(800, 600, t,
        // name, path, 500, 2) stores state 500, version 0, category 2 and a fresh uuid. The only
        // difference from the six-argument overload is this int before category.
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}

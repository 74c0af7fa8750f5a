/*
 * Maps SketchInfo objects to rows of the vson_draw_entity table for greenDAO. createTable and
 * dropTable define the eleven columns, and the bindValues pair writes an entity into statement
 * parameters in that column order. The two readEntity methods read the values back from a cursor
 * at the same positions, so the three must change together. The key is the nullable id in column
 * 0: an insert without an id lets SQLite assign one, which updateKeyAfterInsert copies back into
 * the entity. Properties lists the columns for query building, indexed like the cursor positions.
 */
package com.oblarel.sketch_book.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.oblarel.sketch_book.bean.SketchInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "vson_draw_entity".
 */
public class DrawTableDao extends AbstractDao<SketchInfo, Long> {

    public static final String TABLENAME = "vson_draw_entity";

    public DrawTableDao(DaoConfig config) {
        super(config);
    }

    public DrawTableDao(DaoConfig config, DrawDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Only the IF NOT EXISTS form tolerates an existing table; onCreate in DrawDaoMaster uses
        // the plain form.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"vson_draw_entity\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"vson_draw_entity_w\" INTEGER NOT NULL ," + // 1: w
                "\"vson_draw_entity_h\" INTEGER NOT NULL ," + // 2: h
                "\"vson_draw_entity_t\" INTEGER NOT NULL ," + // 3: t
                "\"vson_draw_entity_i\" TEXT," + // 4: i
                "\"vson_draw_entity_pic_name\" TEXT," + // 5: picName
                "\"vson_draw_entity_pack_num\" INTEGER NOT NULL ," + // 6: packNum
                "\"vson_draw_entity_pack_num_length\" INTEGER NOT NULL ," + // 7: packNumLength
                "\"vson_draw_entity_e\" TEXT," + // 8: e
                "\"vson_draw_entity_s\" REAL NOT NULL ," + // 9: s
                "\"vson_draw_entity_pressure_max\" INTEGER NOT NULL );"); // 10: pm
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"vson_draw_entity\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SketchInfo entity) {
        // Clearing comes first because the statement is reused. A null id, name, path or uuid is
        // skipped below and must bind as SQL NULL, not keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // Parameters are 1-based, so parameter n+1 fills table column n. A null id leaves the key
        // NULL, and the AUTOINCREMENT column then assigns the next value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Entity getters fill the columns by position, not by column name: getType goes to column
        // 1 (vson_draw_entity_w), getPageCount to column 2 and getCreateTime to column 3.
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getPageCount());
        stmt.bindLong(4, entity.getCreateTime());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        // The path goes to the pic_name column, the column that DrawDbUtils.findByPicName and
        // deleteByPicName filter on.
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
        stmt.bindLong(7, entity.getVersion());
        stmt.bindLong(8, entity.getState());

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(9, uuid);
        }
        // The scale is the only REAL column and is bound as a double.
        stmt.bindDouble(10, entity.getScale());
        stmt.bindLong(11, entity.getCategory());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SketchInfo entity) {
        // Same binding as the Database variant above, for the plain Android statement type; the
        // two must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getPageCount());
        stmt.bindLong(4, entity.getCreateTime());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
        stmt.bindLong(7, entity.getVersion());
        stmt.bindLong(8, entity.getState());

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(9, uuid);
        }
        stmt.bindDouble(10, entity.getScale());
        stmt.bindLong(11, entity.getCategory());
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and offset + 0 is the id
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SketchInfo readEntity(Cursor cursor, int offset) {
        // Cursor positions follow the column order of createTable. NULL text columns become null,
        // and the NOT NULL numeric columns are read directly.
        SketchInfo entity = new SketchInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // w
                cursor.getInt(offset + 2), // h
                cursor.getLong(offset + 3), // t
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // i
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // picName
                cursor.getInt(offset + 6), // packNum
                cursor.getInt(offset + 7), // packNumLength
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // e
                cursor.getFloat(offset + 9), // s
                cursor.getInt(offset + 10) // pm
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SketchInfo entity, int offset) {
        // Fills an existing entity with the same position-to-setter mapping that bindValues uses,
        // for example column 4 to name, 5 to path and 8 to uuid.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setPageCount(cursor.getInt(offset + 2));
        entity.setCreateTime(cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVersion(cursor.getInt(offset + 6));
        entity.setState(cursor.getInt(offset + 7));
        entity.setUuid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScale(cursor.getFloat(offset + 9));
        entity.setCategory(cursor.getInt(offset + 10));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(SketchInfo entity, long rowId) {
        // Called after an insert, so an entity saved without an id carries the row id that SQLite
        // assigned.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(SketchInfo entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(SketchInfo entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on existing rows of this table.
        return true;
    }

    /**
     * Properties of the entity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by the cursor reads. Only Id is marked as
         * the primary key, and the last string is the SQL column name that queries use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property W = new Property(1, int.class, "w", false, "vson_draw_entity_w");
        public final static Property H = new Property(2, int.class, "h", false, "vson_draw_entity_h");
        public final static Property T = new Property(3, long.class, "t", false, "vson_draw_entity_t");
        public final static Property I = new Property(4, String.class, "i", false, "vson_draw_entity_i");
        public final static Property PicName = new Property(5, String.class, "picName", false, "vson_draw_entity_pic_name");
        public final static Property PackNum = new Property(6, int.class, "packNum", false, "vson_draw_entity_pack_num");
        public final static Property PackNumLength = new Property(7, int.class, "packNumLength", false, "vson_draw_entity_pack_num_length");
        public final static Property E = new Property(8, String.class, "e", false, "vson_draw_entity_e");
        public final static Property S = new Property(9, float.class, "s", false, "vson_draw_entity_s");
        public final static Property Pm = new Property(10, int.class, "pm", false, "vson_draw_entity_pressure_max");
    }

}

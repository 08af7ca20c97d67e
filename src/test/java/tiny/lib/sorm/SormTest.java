/*
 * Runs the annotation-driven ORM against a real SQLite database under Robolectric. It checks that
 * @Table/@Column classes become tables, that save inserts and then updates by _id, and that Query
 * sorts and filters. It also checks that the entity caches share instances and delete by id.
 * DbConfig is chosen through AppContext, and reopen clears SormDatabase's static instance so the
 * next session is built from whatever config is registered at that moment. The migration test
 * relies on that order: register CfgV2 first, then reopen. NoteV1 and NoteV2 both map to m_notes
 * to model a schema change.
 */
package tiny.lib.sorm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.ParceableEntityCache;
import fennevio.apps.metawidget.db.entity.TextEntity;
import fennevio.apps.metawidget.db.entity.TextEntityCache;
import fennevio.apps.metawidget.db.raw.RawParceableObject;
import fennevio.apps.metawidget.db.raw.RawTextEntity;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.BaseApplication;
import tiny.lib.sorm.annotations.Column;
import tiny.lib.sorm.annotations.Table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SormTest {

    /**
     * The columns follow the declaration order after _id, which annotatedClassesBecomeTables
     * expects as _id, title, rank.
     */
    @Table(name = "notes")
    public static class Note extends PersistentDbObject {
        @Column public String title;
        @Column public int rank;
    }

    @Table(name = "m_notes")
    public static class NoteV1 extends PersistentDbObject {
        @Column public String title;
    }

    @Table(name = "m_notes")
    public static class NoteV2 extends PersistentDbObject {
        @Column public String title;
        /**
         * This non-null column is new in V2; Step2 fills it for rows written under V1.
         */
        @Column(nullable = false) public int stars;
    }

    public static class Cfg implements DbConfig {
        public boolean needsMigration() { return true; }
        public String getDatabaseName() { return "sormtest"; }
        public boolean isWriteAheadLogging() { return false; }
        public boolean isSingleConnection() { return false; }
        public List<Class<? extends PersistentDbObject>> getEntityClasses() {
            // The app's raw entity classes are listed too, because the cache tests save through
            // them.
            return Arrays.asList(Note.class, NoteV1.class, RawParceableObject.class, RawTextEntity.class);
        }
        public List<Class<? extends Migration>> getMigrationClasses() {
            return Arrays.<Class<? extends Migration>>asList(Migration.class);
        }
    }

    public static class Step2 extends Migration {
        @Override protected void upgrade(DbAccess db, DbConfig cfg) {
            // Runs once the V2 column exists; every existing row gets stars = 1, which the
            // migration test expects instead of 0.
            db.execSql("UPDATE m_notes SET stars = 1");
        }
    }

    public static class CfgV2 extends Cfg {
        @Override public boolean isSingleConnection() { return true; }
        @Override public List<Class<? extends PersistentDbObject>> getEntityClasses() {
            return Arrays.asList(Note.class, NoteV2.class, RawParceableObject.class, RawTextEntity.class);
        }
        @Override public List<Class<? extends Migration>> getMigrationClasses() {
            // Step2 comes after the base Migration in this list.
            return Arrays.asList(Migration.class, Step2.class);
        }
    }

    @Before
    public void setUp() throws Exception {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        // Registered before reopen so every test starts from Cfg, whatever config a previous test
        // used.
        AppContext.registerImplementation(DbConfig.class, Cfg.class);
        reopen();
    }

    /** Drops the open SormDatabase so the next session builds a new one from the registered config. */
    private static void reopen() throws Exception {
        AppContext.registerImplementation(SormDatabase.class, SormDatabase.class);
        // The private static instance field is nulled by reflection; while it is set, the earlier
        // database and its config stay in use.
        Field f = SormDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static Note note(String title, int rank) {
        Note n = new Note();
        n.title = title;
        n.rank = rank;
        // Saved here so the returned note already has its _id.
        n.save();
        return n;
    }

    @Test
    public void annotatedClassesBecomeTables() {
        SqlSchema schema = new SqlSchema(SormDatabase.defaultSession().database);
        assertTrue(schema.tableExists("objects"));
        assertTrue(schema.tableExists("list_entities"));
        assertArrayEquals(new String[]{"_id", "title", "rank"}, schema.getColumnNames("notes"));
    }

    @Test
    public void saveInsertsThenUpdates() {
        Note n = note("a", 1);
        int id = n._id;
        // The first save assigns a positive _id; the second save must keep it and update the row
        // instead of inserting another.
        assertTrue(id > 0);
        n.title = "b";
        n.save();
        assertEquals(id, n._id);
        // The fifth argument is the order and the sixth the selection, as the next test shows;
        // null for both returns every row.
        List<Note> all = Query.query(Note.class, null, 0, -1, null, null);
        assertEquals(1, all.size());
        assertEquals("b", all.get(0).title);
    }

    @Test
    public void loadByIdAndDelete() {
        Note n = note("x", 7);
        Note loaded = new Note();
        assertTrue(loaded.loadFromDb(SormDatabase.defaultSession(), n._id));
        assertEquals("x", loaded.title);
        assertEquals(7, loaded.rank);
        // A missing id gives false rather than an exception.
        assertFalse(new Note().loadFromDb(SormDatabase.defaultSession(), n._id + 100));

        assertTrue(loaded.deleteFromDb(SormDatabase.defaultWritableSession()));
        assertFalse(new Note().loadFromDb(SormDatabase.defaultSession(), n._id));
    }

    @Test
    public void querySortedAndFiltered() {
        note("b", 2);
        note("c", 3);
        note("a", 1);
        // Rows were inserted as b, c, a, so only ordering by rank yields "abc".
        assertEquals("abc", titles(Query.query(Note.class, null, 0, -1, "rank", null)));
        assertEquals("cba", titles(Query.query(Note.class, null, 0, -1, "rank DESC", null)));
        // The trailing "2" binds to the ?; only c has rank 3.
        assertEquals("c", titles(Query.query(Note.class, null, 0, -1, null, "rank > ?", "2")));

        ArrayList<Note> odd = new ArrayList<>();
        // Rows are read ordered by title and the Filter keeps odd ranks (a=1, c=3); the expected
        // return of 3 against 2 rows added shows the count is of rows read, not matches.
        int total = Query.queryInto(Note.class, null, odd, 0, -1, "title", new Filter<Note>() {
            public boolean matches(Note o) { return o.rank % 2 == 1; }
        }, null);
        assertEquals(3, total);
        assertEquals("ac", titles(odd));
    }

    private static String titles(List<Note> notes) {
        StringBuilder sb = new StringBuilder();
        for (Note n : notes) sb.append(n.title);
        return sb.toString();
    }

    @Test
    public void cursorBackedEntityList() {
        ParceableEntity pe = new ParceableEntityCache().create();
        // The parent is saved first so its _id exists before the children point to it.
        pe.getModel().save();
        TextEntityCache texts = new TextEntityCache();
        for (int i = 0; i < 3; i++) {
            TextEntity t = texts.create();
            t.getModel().entityId = pe.getModel()._id;
            // cssIdx 0, 1, 2 gives the order that listFor sorts on.
            t.getModel().cssIdx = i;
            t.getModel().entityData = "row" + i;
            t.getModel().save();
        }
        // The second argument picks the direction: 0 gives row0 first, and 1 gives row2 first.
        EntityList<RawTextEntity> asc = texts.listFor(pe, 0);
        assertEquals(3, asc.size());
        assertEquals("row0", asc.getItem(0).entityData);
        // getItem and get return the same object for a position.
        assertSame(asc.getItem(2), asc.get(2));
        asc.close();
        EntityList<RawTextEntity> desc = texts.listFor(pe, 1);
        assertEquals("row2", desc.getItem(0).entityData);
        desc.close();

        texts.deleteForEntity(pe);
        assertEquals(0, texts.listFor(pe, 0).size());
    }

    @Test
    public void objectCacheLoadsOnceAndSharesInstances() {
        // A separate cache does the setup, so the cache under test must load from the database.
        ParceableEntityCache setup = new ParceableEntityCache();
        RawParceableObject first = setup.create().getModel(), second = setup.create().getModel();
        first.url = "u1";
        first.save();
        second.url = "u2";
        second.save();

        ParceableEntityCache cache = new ParceableEntityCache();
        List<ParceableEntity> all = cache.getAll();
        assertEquals(2, all.size());
        ParceableEntity secondEntity = cache.getById(second._id);
        assertEquals("u2", secondEntity.getModel().url);
        assertSame(secondEntity, cache.getById(second._id));
        assertNull(cache.getById(-1));

        note("later", 0);
        new RawParceableObject().save();
        // Rows saved after the first getAll, in notes and in this entity's own table, do not
        // change the cached count: the cache loads once.
        assertEquals(2, cache.getAll().size());

        // deleteById removes that row, not the one at that position in the cache
        assertTrue(cache.deleteById(second._id));
        assertNull(cache.getById(second._id));
        // The other cached entry is untouched by the delete.
        assertEquals("u1", cache.getById(first._id).getModel().url);
    }

    @Test
    public void migrationAddsColumnAndKeepsRows() throws Exception {
        // The row is written under the V1 schema, before the switch.
        NoteV1 old = new NoteV1();
        old.title = "kept";
        old.save();

        AppContext.registerImplementation(DbConfig.class, CfgV2.class);
        reopen();
        List<NoteV2> rows = Query.query(NoteV2.class, null, 0, -1, null, null);
        assertEquals(1, rows.size());
        assertEquals("kept", rows.get(0).title);
        // 1 comes from Step2's UPDATE; a fresh non-null int column alone would not explain it.
        assertEquals(1, rows.get(0).stars);

        rows.get(0).stars = 5;
        rows.get(0).save();
        NoteV2 back = new NoteV2();
        // The row keeps its _id across the migration, and the V2 save updates that row.
        assertTrue(back.loadFromDb(SormDatabase.defaultSession(), old._id));
        assertEquals(5, back.stars);
    }
}

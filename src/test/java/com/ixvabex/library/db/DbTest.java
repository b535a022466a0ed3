/*
 * Exercises the DB helper against a SQLite file under Robolectric, using a subclass that creates
 * its own user and item tables. Plain objects are saved, listed, fetched and removed, with their
 * public or private fields matching the column names. The cases show that saving an existing key
 * replaces the row, and that a true flag on a list save empties the table first. They also show
 * that a null boxed key is filled in by SQLite, and that a failing list save leaves the connection
 * field null.
 */
package com.ixvabex.library.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DbTest {
    /**
     * Row type with a primitive int key, so every saved User carries an explicit id.
     */
    public static class User {
        public int id;
        public String name;
        public boolean vip;
    }

    // boxed and private fields; the key column comes after a sized one
    public static class Item {
        private Integer id;
        private String name;
        private Boolean vip;
    }

    static class Nope {
    }

    static User u(int id, String name, boolean vip) {
        User u = new User();
        u.id = id;
        u.name = name;
        u.vip = vip;
        return u;
    }

    // the SQL script is skipped behind Config.suit(); the test makes its own table
    static class TDB extends DB {
        TDB() {
            super("t.db", 0, 1);
            // Later calls still work after this close(), so the DB methods reopen the connection
            // on their own.
            open();
            db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, name TEXT, vip INTEGER)");
            db.execSQL("CREATE TABLE item (name VARCHAR(20), vip INTEGER, id INTEGER PRIMARY KEY)");
            close();
        }
    }

    @Test
    public void saveListGetRemoveAndUpdateByKey() {
        TDB d = new TDB();
        d.save(u(1, "a", true));
        // The second save with id 1 replaces the first row instead of adding one, which is why the
        // list below has size 1 and name b.
        d.save(u(1, "b", false));
        List<User> l = d.getList(User.class);
        assertEquals(1, l.size());
        assertEquals("b", l.get(0).name);
        assertFalse(l.get(0).vip);
        // With false the existing rows stay. After id 2 is removed, ids 1 and 3 remain, hence the
        // count of 2.
        d.save(asList(u(2, "c", true), u(3, "d", false)), false);
        User c = d.getObject(User.class, "id=?", "2");
        assertEquals("c", c.name);
        assertTrue(c.vip);
        d.remove(c);
        assertNull(d.getObject(User.class, "id=?", "2"));
        assertEquals(2, d.getList(User.class).size());
        // With true the table is emptied before inserting, so only id 4 is left.
        d.save(asList(u(4, "e", true)), true);
        // vip is stored as INTEGER, so the boolean true is matched with the string 1.
        l = d.getList(User.class, "vip=?", "1");
        assertEquals(1, l.size());
        assertEquals(4, l.get(0).id);
        assertEquals(1, d.getList(User.class).size());
        d.destroy();
    }

    @Test
    public void boxedPrivateFieldsNullKeyAndFailedListSave() {
        TDB d = new TDB();
        Item i = new Item();
        i.name = "a";
        i.vip = true;
        d.save(i);
        // i still has a null id, so this remove leaves the row in place, as the lookup by name
        // right after shows.
        d.remove(i);
        Item got = d.getObject(Item.class, "name=?", "a");
        // SQLite filled the INTEGER PRIMARY KEY with 1 in the empty table, and the read-back set
        // it on the private Integer field.
        assertEquals(Integer.valueOf(1), got.id);
        assertTrue(got.vip);
        got.name = "b";
        // A null Boolean must be written without failing; the save by key 1 updates the name to b.
        got.vip = null;
        d.save(got);
        List<Item> l = d.getList(Item.class);
        assertEquals(1, l.size());
        assertEquals("b", l.get(0).name);
        d.remove(got);
        assertTrue(d.getList(Item.class).isEmpty());
        // Nope has no table, so the list save throws, and afterwards the helper's connection field
        // is null.
        assertThrows(Exception.class, () -> d.save(asList(new Nope()), true));
        assertNull(d.db);
        d.destroy();
    }
}

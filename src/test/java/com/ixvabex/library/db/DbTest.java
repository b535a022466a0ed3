package com.ixvabex.library.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DbTest {
    public static class User {
        public int id;
        public String name;
        public boolean vip;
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
            open();
            db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, name TEXT, vip INTEGER)");
            close();
        }
    }

    @Test
    public void saveListGetRemoveAndUpdateByKey() {
        TDB d = new TDB();
        d.save(u(1, "a", true));
        d.save(u(1, "b", false));
        List<User> l = d.getList(User.class);
        assertEquals(1, l.size());
        assertEquals("b", l.get(0).name);
        assertFalse(l.get(0).vip);
        d.save(asList(u(2, "c", true), u(3, "d", false)), false);
        User c = d.getObject(User.class, "id=?", "2");
        assertEquals("c", c.name);
        assertTrue(c.vip);
        d.remove(c);
        assertNull(d.getObject(User.class, "id=?", "2"));
        assertEquals(2, d.getList(User.class).size());
        d.save(asList(u(4, "e", true)), true);
        l = d.getList(User.class, "vip=?", "1");
        assertEquals(1, l.size());
        assertEquals(4, l.get(0).id);
        assertEquals(1, d.getList(User.class).size());
        d.destroy();
    }
}

/*
 * Checks that a publish draft written through either publish DAO (the shared instance or a newly
 * built SQLitePublishDao) comes back from queryAll as one row. That row carries the id that insert
 * returned and the fields that were set on the draft.
 */
package com.pelvedor.gzq.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvedor.gzq.entity.PublishEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublishDaoTest {

    @Test
    public void draftIsStoredAndReadBack() {
        // The exact one-row assertions below hold only if the publish table starts empty in each
        // test.
        PublishDao dao = PublishDao.getInstance(RuntimeEnvironment.getApplication());
        PublishEntity draft = new PublishEntity();
        draft.uid = "7";
        draft.address = "Chaoyang";
        draft.pictures = "/sdcard/a.jpg,/sdcard/b.jpg";
        draft.type = "6";
        long id = dao.insert(draft);

        List<PublishEntity> all = dao.queryAll();
        assertEquals(1, all.size());
        PublishEntity read = all.get(0);
        assertEquals(id, read.id);
        assertEquals("7", read.uid);
        // stored in the column spelled "addres"
        assertEquals("Chaoyang", read.address);
        assertEquals("/sdcard/a.jpg,/sdcard/b.jpg", read.pictures);
        assertEquals("6", read.type);
        // No token was set on the draft, so the stored null must read back as null.
        assertNull(read.token);
    }

    @Test
    public void theOtherDaoStoresADraftUnderANewRowId() {
        SQLitePublishDao dao = new SQLitePublishDao(RuntimeEnvironment.getApplication());
        PublishEntity draft = new PublishEntity();
        draft.uid = "7";
        draft.address = "Chaoyang";
        long id = dao.insert(draft);

        List<PublishEntity> all = dao.queryAll();
        assertEquals(1, all.size());
        assertEquals(id, all.get(0).id);
        assertEquals("Chaoyang", all.get(0).address);
    }
}

/*
 * Robolectric tests that round-trip the entity classes through their JSON forms and through
 * DbDataInfo rows. Each test fills an entity, writes it out, reads it back into a new instance,
 * and compares the fields. They also check the JSON key names, the row category and title derived
 * from an entity, and that existing row metadata survives a write.
 */
package com.weldario.mark.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldario.mark.common.entity.TemplateInfo;
import com.weldario.mark.common.file.FileInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EntityJsonTest {

    @Test
    public void templateInfoRoundTripsUnderItsJsonKeys() throws Exception {
        TemplateInfo info = new TemplateInfo();
        info.templateName = "Paper";
        info.templateUrl = "http://host/t.zip";
        info.templateSize = "12";
        info.protocol_name = "paper";
        // The JSON uses its own key names: templateName is written as "template_name" and
        // templateUrl as "down_url".
        JSONObject json = info.buildJSONObject();
        assertEquals("Paper", json.getString("template_name"));
        assertEquals("http://host/t.zip", json.getString("down_url"));

        TemplateInfo copy = new TemplateInfo();
        // Parsing the string form must restore all four fields under their field names.
        copy.parseJSONObject(new JSONObject(info.buildJSONString()));
        assertEquals("Paper", copy.templateName);
        assertEquals("http://host/t.zip", copy.templateUrl);
        assertEquals("12", copy.templateSize);
        assertEquals("paper", copy.protocol_name);
    }

    @Test
    public void themeInfoParsesAndTakesFiveFieldsFromATemplate() throws Exception {
        ThemeInfo theme = new ThemeInfo();
        // "order" is read as an int, while "theme_id" is a string.
        theme.parseJSONObject(new JSONObject("{\"theme_id\":\"7\",\"theme_name\":\"DiaryOne\",\"order\":3}"));
        assertEquals("DiaryOne", theme.theme_name);
        assertEquals(3, theme.order);

        TemplateInfo template = new TemplateInfo();
        template.theme_id = "9";
        template.protocol_name = "letter";
        template.templateUrl = "http://host/d.zip";
        // The copy takes theme_id, takes protocol_name into letter_paper and takes templateUrl
        // into down_url.
        theme.initFromTemplateInfo(template);
        assertEquals("9", theme.theme_id);
        assertEquals("letter", theme.letter_paper);
        assertEquals("http://host/d.zip", theme.down_url);
        // The template has no name set, and theme_name is still the parsed "DiaryOne" after the
        // copy.
        assertEquals("DiaryOne", theme.theme_name);
    }

    @Test
    public void noteBookInfoRoundTripsThroughItsRow() throws Exception {
        NoteBookInfo book = new NoteBookInfo();
        // The row category comes out as "1010", the same as the id's prefix.
        book.dataId = book.bookId = "1010_5";
        book.bookname = "Travel";
        book.isLocked = 1;
        // setFile splits the path, so the cover comes back as filename "sea.jpg" and filepath
        // "/covers".
        book.coverInfo.fileInfo.setFile("/covers/sea.jpg");
        DbDataInfo row = new DbDataInfo();
        book.initDbDataInfo(row);
        assertEquals("1010", row.dataCategory);
        assertEquals("1010_5", row.dataId);

        NoteBookInfo read = new NoteBookInfo();
        read.init(row);
        assertEquals("1010_5", read.bookId);
        assertEquals("Travel", read.bookname);
        assertEquals(1, read.isLocked);
        assertEquals("sea.jpg", read.coverInfo.fileInfo.filename);
        assertEquals("/covers", read.coverInfo.fileInfo.filepath);
    }

    @Test
    public void noteDataInfoRoundTripsThroughItsRowWithMetaInfo() throws Exception {
        NoteDataInfo note = new NoteDataInfo();
        note.dataId = "1001_1";
        note.dataCategory = "1001";
        note.dataContent = "First line\nmore";
        note.createTime = 1L;
        note.editTime = 2L;
        note.notebookId = "1010_5";
        note.ntype = "note";
        note.templateName = "DiaryOne";
        note.metaInfo = "{\"weather\":\"sun\"}";
        note.remindInfo.remindTime = 99L;
        FileInfo file = new FileInfo();
        file.setFile("/notes/a.png");
        note.filelist.add(file);
        note.toFriendList.add("me@host");
        DbDataInfo row = new DbDataInfo();
        // The row's title is the content's first line, "First line"; the full text comes back from
        // the row intact.
        note.initDbDataInfo(row);
        assertEquals("First line", row.dataTitle);
        assertEquals("1010_5", row.notebookId);

        NoteDataInfo read = new NoteDataInfo();
        read.init(row);
        assertEquals("First line\nmore", read.dataContent);
        assertEquals(2L, read.editTime);
        assertEquals("1010_5", read.notebookId);
        assertEquals("DiaryOne", read.templateName);
        assertEquals(99L, read.remindInfo.remindTime);
        assertEquals(1, read.filelist.size());
        assertEquals("a.png", read.filelist.get(0).filename);
        assertEquals(Arrays.asList("me@host"), read.toFriendList);
        // metaInfo comes back as JSON that still holds its "weather" key.
        assertEquals("sun", new JSONObject(read.metaInfo).getString("weather"));

        // An empty metaInfo leaves the "metaInfo" key out of the entry's JSON.
        note.metaInfo = "";
        assertFalse(note.buildJSONObject().has("metaInfo"));
    }

    @Test
    public void profileInfoRoundTripsItsSubMetaDataOnceAndKeepsOtherKeys() throws Exception {
        ProfileInfo profile = new ProfileInfo();
        profile.userid = "u1";
        profile.nickName = "Ann";
        profile.noteShortcut.add("1001_1");
        profile.notebookOrder.add("1010_5");
        DbDataInfo row = new DbDataInfo();
        // The row already holds metadata under "other"; writing the profile must keep that key.
        row.extMetaData = "{\"other\":\"kept\"}";
        profile.initDbDataInfo(row);
        // A profile row gets category "1000", and the profile itself goes under
        // subMetaData.metaDataProfileInfo.
        assertEquals("1000", row.dataCategory);
        JSONObject meta = new JSONObject(row.extMetaData);
        assertEquals("kept", meta.getString("other"));
        assertTrue(meta.getJSONObject("subMetaData").has("metaDataProfileInfo"));

        ProfileInfo read = new ProfileInfo();
        read.init(row);
        assertEquals("Ann", read.nickName);
        assertEquals(Arrays.asList("1001_1"), read.noteShortcut);
        assertEquals(Arrays.asList("1010_5"), read.notebookOrder);
    }
}

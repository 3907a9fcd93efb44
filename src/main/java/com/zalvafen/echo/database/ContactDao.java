/*
 * Stores and reads contacts, contact groups, and SMS and call history in a SQLite database. Every
 * query and write is limited to rows whose vicenumber column equals the "viceNumber" preference,
 * which is read again on each call. A contact's group membership is kept in its groupid text
 * column as a comma-terminated list of group ids such as "4,7,", where "-1" or an empty value
 * means ungrouped; the add, remove, delete and count methods edit or pattern-match that string.
 * Group ids -1 and -2 are pseudo groups: getGroups places them around the real groups, and
 * getContactsByGroup reads them as ungrouped and all contacts. The insert methods derive spelling
 * columns from the name, and getOrCreateGroupIds turns group names into the id list, creating
 * missing groups as it goes.
 */
package com.zalvafen.echo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.util.ContactIdGenerator;
import com.zalvafen.echo.util.LegacyPinyin;
import com.zalvafen.echo.util.PinyinHelper;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.entity.GroupBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * 类描述：联系人DAO类
 * 
 */
public class ContactDao
{
    /**
     * Shared helper from DatabaseHelper.getInstance, used to open the database handle whenever it
     * is still null.
     */
    private EchoContentProvider.DatabaseHelper dbHelper;

    /**
     * The single handle used by every query and write. It stays null if opening in the constructor
     * failed; getConversation, getRecentThreads, getThreadsWithContacts, searchMessages and
     * deleteFromTable reopen it, getContactsFromTable returns an empty list, and the other methods
     * use it as it is.
     */
    private SQLiteDatabase database;

    /**
     * Log tag used by the group-resolution logging in getOrCreateGroupIds.
     */
    private static final String TAG = ContactDao.class.getName();

    /**
     * 构造函数
     */
    public ContactDao(Context c)
    {
        // A new instance always has database null here, so the check below always tries to open
        // it; an exception is only printed and leaves database null for later lazy opening.
        dbHelper = EchoContentProvider.DatabaseHelper.getInstance(c);

        try
        {
            if (database == null)
                database = dbHelper.getReadableDatabase();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 获取和某人的会话
     * 
     * @param number
     * @return
     */
    public Cursor getConversation(String number)
    {
        Cursor cursor = null;
        // Reopens the handle if the constructor could not open it.
        if (database == null)
            database = dbHelper.getReadableDatabase();
        // The vice number is reread from preferences on each call, so changing that preference
        // moves every query in this class to another set of rows at once.
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());

        String vicenumber = p.getString("viceNumber", new String[] { "" });

        // UNION merges SMS rows and call-log rows for the number into one list, newest first, with
        // both halves bound to the same vice number. Being UNION rather than UNION ALL, rows equal
        // in date, type and body appear once.
        String sql = "select date,type,body from sms where number = ? and vicenumber=? union select date,type,body from calllocal where number = ? and vicenumber=? order by date desc";

        String param[] = new String[] { number, vicenumber, number, vicenumber };
        cursor = database.rawQuery(sql, param);
        DebugLog.log("sql:" + sql + "  number:" + number);
        return cursor;
    }

    /**
     * 获取最新的联系人
     * 
     * @return
     */
    public Cursor getRecentThreads()
    {
        Cursor c = null;
        // The limit applies after the union and ordering, so the result is the 8 most recent
        // (number, date) pairs across threads and calls. The same number can appear several times
        // with different dates.
        String sql = "select number, date from threads where vicenumber=?" + " union select number, date from calllocal where vicenumber=?"
                + " order by date desc limit 8 ";

        if (database == null)
            database = dbHelper.getReadableDatabase();
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());

        String vicenumber = p.getString("viceNumber", new String[] { "" });

        String param[] = new String[] { vicenumber, vicenumber };
        c = database.rawQuery(sql, param);
        return c;
    }

    /**
     * 方法描述：不做任何操作
     * 
     * @return void
     */
    public void release()
    {
    }

    /**
     * 方法描述：获取会话线程
     * 
     * @return Cursor
     */
    public Cursor getThreadsWithContacts()
    {
        Cursor c = null;
        // The join matches the thread number against any of the seven number columns. A thread
        // with no matching contact still appears with null name and imgpath, and a number stored
        // in two contacts yields two rows for that thread.
        String sql = "select number,date,message_count,unreadcount,snippest,contact.name,contact.imgpath from threads"
                + " left outer join contact on threads.number"
                + " in (contact.data,contact.data1,contact.data2,contact.data3,contact.data4,contact.data5,contact.data6) where threads.vicenumber=? order by date DESC";
        if (database == null)
            database = dbHelper.getReadableDatabase();
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());

        String vicenumber = p.getString("viceNumber", new String[] { "" });
        String param[] = new String[] { vicenumber };
        c = database.rawQuery(sql, param);
        return c;
    }

    /**
     * 方法描述：信息搜索
     * 
     * @param prefix
     * @return Cursor
     */
    public Cursor searchMessages(String prefix)
    {
        // The inner select aliases vicenumber so the outer where clause can filter on it alongside
        // the bound body pattern.
        String sql = "select * from (select s.vicenumber vicenumber,number,body,date,contact.name,contact.imgpath from sms s"
                + " left outer join contact on s.number"
                + " in (contact.data,contact.data1,contact.data2,contact.data3,contact.data4,contact.data5,contact.data6)) where body LIKE ?";
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());

        String vicenumber = p.getString("viceNumber", new String[] { "" });
        sql += " and vicenumber=\'" + vicenumber + "\'";
        // The prefix is wrapped in % on both sides, so it matches anywhere in the body: "abc"
        // finds "xxabcxx" as well as "abc".
        String param[] = new String[] { "%" + prefix + "%" };
        if (database == null)
            database = dbHelper.getReadableDatabase();
        return database.rawQuery(sql, param);
    }

    /**
     * 方法描述：删除表
     * 
     * @param tableName
     * @return void
     */
    public void deleteFromTable(String tableName)
    {
        if (database == null)
            database = dbHelper.getReadableDatabase();
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());

        String vicenumber = p.getString("viceNumber", new String[] { "" });

        // Only rows of the current vice number are removed. The named table must have a vicenumber
        // column, or execSQL throws.
        String sql = "DELETE FROM " + tableName + " where vicenumber=?;";
        String param[] = new String[] { vicenumber };
        database.execSQL(sql, param);
    }

    /**
     * 方法描述：重设序列
     * 
     * @param tableName
     * @return void
     */
    private void resetSequence(String tableName)
    {
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());

        String vicenumber = p.getString("viceNumber", new String[] { "" });
        // Setting seq to 0 in sqlite_sequence makes the next AUTOINCREMENT id follow the table's
        // largest remaining rowid, so on an empty table the next id is 1.
        String sql = "update sqlite_sequence set seq=0 where name=\'" + tableName + "\'";
        database.execSQL(sql);
    }

    /**
     * 方法描述：获取联系人
     * 
     * @param tablename
     * @return List<ContactBean>
     */
    public List<ContactBean> getContactsFromTable(String tablename)
    {
        // Rows come back ordered by firstletter, then name. A null database skips the query and
        // returns an empty list.
        String sql = "select * from " + tablename + " where vicenumber=? order by firstletter,name asc";

        Cursor cursor = null;
        List<ContactBean> contactBeans = new ArrayList<ContactBean>();
        if (database != null)
        {
            PreferenceStore p = new PreferenceStore(MyApplication
                    .getInstance());

            String vicenumber = p.getString("viceNumber", new String[] { "" });

            String param[] = new String[] { vicenumber };
            cursor = database.rawQuery(sql, param);
            try
            {
                // An exception while reading stops the loop and keeps the beans read so far; the
                // cursor is closed in finally either way.
                while (cursor.moveToNext())
                {
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));

                    String groupids = cursor.getString(cursor.getColumnIndex("groupid"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String number1 = cursor.getString(cursor.getColumnIndex("data1"));
                    String number2 = cursor.getString(cursor.getColumnIndex("data2"));
                    String number3 = cursor.getString(cursor.getColumnIndex("data3"));
                    String number4 = cursor.getString(cursor.getColumnIndex("data4"));
                    String number5 = cursor.getString(cursor.getColumnIndex("data5"));
                    String number6 = cursor.getString(cursor.getColumnIndex("data6"));
                    String number7 = cursor.getString(cursor.getColumnIndex("data"));
                    String contactids = cursor.getString(cursor.getColumnIndex("cotactids"));
                    String photopath = cursor.getString(cursor.getColumnIndex("imgpath"));
                    ContactBean contactBean = new ContactBean();
                    contactBean.setPhotoPath(photopath);
                    contactBean.setFullSpell(cursor.getString(cursor.getColumnIndex("fullspell")));
                    contactBean.setFirstSpell(cursor.getString(cursor.getColumnIndex("firstspell")));
                    contactBean.setTempfullSpell(cursor.getString(cursor.getColumnIndex("tempfullSpell")));
                    contactBean.setFullSpellNumber(cursor.getString(cursor.getColumnIndex("fullspellnumber")));
                    contactBean.setFormattedNumber(cursor.getString(cursor.getColumnIndex("firstnumber")));
                    contactBean.setFirstLetter(cursor.getString(cursor.getColumnIndex("firstletter")));
                    contactBean.setContactids(contactids);
                    contactBean.setContactId(_id);
                    contactBean.setGroupId(groupids);
                    contactBean.setDisplayName(name);
                    // The data column is the primary number; data1 to data6 become the extra
                    // numbers.
                    contactBean.setPhoneNum(number7);
                    // Empty or null extra numbers are dropped, so list positions do not follow
                    // column positions: data1 empty and data2 "555" gives a list holding only
                    // "555".
                    ArrayList<String> morenumbers = new ArrayList<String>();
                    if (!TextUtils.isEmpty(number1))
                    {
                        morenumbers.add(number1);
                    }
                    if (!TextUtils.isEmpty(number2))
                    {
                        morenumbers.add(number2);
                    }
                    if (!TextUtils.isEmpty(number3))
                    {
                        morenumbers.add(number3);
                    }
                    if (!TextUtils.isEmpty(number4))
                    {
                        morenumbers.add(number4);
                    }
                    if (!TextUtils.isEmpty(number5))
                    {
                        morenumbers.add(number5);
                    }
                    if (!TextUtils.isEmpty(number6))
                    {
                        morenumbers.add(number6);
                    }

                    contactBean.setMorenumbers(morenumbers);
                    contactBeans.add(contactBean);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                cursor.close();
            }
        }

        return contactBeans;
    }

    /**
     * 方法描述：获取联系人ID
     * 
     * @return ArrayList<String>
     */
    public ArrayList<String> getContactIds()
    {
        ArrayList<String> ids = new ArrayList<String>();
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());

        String vicenumber = p.getString("viceNumber", new String[] { "" });

        String param[] = new String[] { vicenumber };
        // Each entry is the cotactids value of one contact, in firstalpha order, or null where
        // that column is null.
        Cursor cursor = database.rawQuery("select * from contact where vicenumber=? order by firstalpha asc", param);
        try
        {
            while (cursor.moveToNext())
            {
                ids.add(cursor.getString(cursor.getColumnIndex("cotactids")));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            cursor.close();
        }
        return ids;
    }

    /**
     * 方法描述：批量删除联系人
     * 
     * @param contactBeans
     * @return int
     */
    public int deleteContacts(List<ContactBean> contactBeans)
    {
        // Null or empty input returns 0 without touching the database.
        if (contactBeans != null && contactBeans.size() > 0)
        {
            try
            {
                // All deletes share one transaction. If any statement throws, endTransaction rolls
                // back every delete and 0 is returned.
                database.beginTransaction();
                int size = contactBeans.size();
                PreferenceStore p = new PreferenceStore(MyApplication
                        .getInstance());

                String vicenumber = p.getString("viceNumber", new String[] { "" });
                for (int i = 0; i < size; i++)
                {

                    // Each delete matches both _id and the current vice number, so a bean whose
                    // row is not found deletes nothing.
                    String sql = "delete from contact where _id=" + "\'" + contactBeans.get(i).getContactId() + "\' and "
                            + "vicenumber" + "=\'" + vicenumber + "\'";
                    database.execSQL(sql);
                }

                database.setTransactionSuccessful();
                // The result is the number of beans passed, not the number of rows deleted; beans
                // that matched no row are still counted.
                return size;
            } catch (Exception e)
            {
                e.printStackTrace();
                return 0;
            } finally
            {
                database.endTransaction();
            }
        }
        return 0;
    }

    /**
     * 方法描述：删除联系人
     * 
     * @param contactBean
     * @return int
     */
    public int deleteContact(ContactBean contactBean)
    {
        // 0 is returned whether or not a row matched, and also for a null bean; only an exception
        // gives -1.
        int index = 0;
        try
        {
            if (contactBean != null)
            {
                PreferenceStore p = new PreferenceStore(MyApplication
                        .getInstance());

                String vicenumber = p.getString("viceNumber", new String[] { "" });
                Logger2.debug("msg", "删除联系人：" + vicenumber);
                String sql = "delete from contact where _id=" + "\'" + contactBean.getContactId() + "\' and "
                        + "vicenumber" + "=\'" + vicenumber + "\'";
                database.execSQL(sql);

            }
        } catch (Exception e)
        {
            index = -1;
            e.printStackTrace();
        }

        return index;
    }

    /**
     * 方法描述：向分组中添加联系人
     * 
     * @param contacts
     * @param groupId
     * @return int
     */
    public int addContactsToGroup(ArrayList<ContactBean> contacts, int groupId)
    {
        String sql = "";

        try
        {
            // One transaction covers every contact. An exception for any of them, such as a
            // missing row or a null groupid, also rolls back the earlier updates and returns -1.
            database.beginTransaction();
            PreferenceStore p = new PreferenceStore(MyApplication
                    .getInstance());

            String vicenumber = p.getString("viceNumber", new String[] { "" });
            for (int i = 0; i < contacts.size(); i++)
            {
                sql = "select * from contact where _id=\'" + contacts.get(i).getContactId() + "\' and "
                        + "vicenumber=\'" + vicenumber + "\'";
                Cursor cursor = database.rawQuery(sql, null);
                // On an empty cursor this move fails and the getString(8) below throws, which
                // sends a missing contact to the catch.
                cursor.moveToPosition(0);
                // 第9列为groupid
                String ids = cursor.getString(8);
                cursor.close();
                // "-1" or "" means ungrouped, so the new list is only the group id with a trailing
                // comma: adding group 5 gives "5,".
                if (ids.equalsIgnoreCase("-1") || "".equalsIgnoreCase(ids))
                {
                    sql = "update contact set groupid=\'" + groupId + "," + "\' where  _id="
                            + "\'" + contacts.get(i).getContactId() + "\' and vicenumber=\'" + vicenumber + "\'";
                } else
                {
                    // 存在Ｎ个分组
                    ids = ids.endsWith(",") ? ids + groupId + "," : ids + "," + groupId + ",";
                    // Appending keeps the trailing-comma form whether or not the stored list ended
                    // with a comma: "3," and "3" with group 5 both become "3,5,". No check is made
                    // for an id already present, so adding 3 to "3," gives "3,3,".
                    sql = "update contact set groupid=\'" + ids + "\' where  _id="
                            + "\'" + contacts.get(i).getContactId() + "\' and vicenumber=\'" + vicenumber + "\'";
                }
                database.execSQL(sql);
            }
            database.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        } finally
        {
            database.endTransaction();
        }
        return 0;
    }

    /**
     * 方法描述：向分组中添加联系人
     * 
     * @param contactBean
     * @param groupId
     * @return int
     */
    public int addContactToGroup(ContactBean contactBean, int groupId)
    {
        // Same read-and-append as addContactsToGroup for a single contact, without a transaction.
        // The result is 0 on success and -1 when the row is missing or any step throws.
        String sql = "";
        int index = 0;
        try
        {
            PreferenceStore p = new PreferenceStore(MyApplication
                    .getInstance());

            String vicenumber = p.getString("viceNumber", new String[] { "" });
            sql = "select * from contact where _id=\'" + contactBean.getContactId() + "\' and "
                    + "vicenumber=\'" + vicenumber + "\'";
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToPosition(0);
            String ids = cursor.getString(8);
            cursor.close();
            if (ids.equalsIgnoreCase("-1") || "".equalsIgnoreCase(ids))
            {
                sql = "update contact set groupid=\'" + groupId + "," + "\' where  _id="
                        + "\'" + contactBean.getContactId() + "\' and vicenumber=\'" + vicenumber + "\'";
            } else
            {
                // 存在Ｎ个分组
                ids = ids.endsWith(",") ? ids + groupId + "," : ids + "," + groupId + ",";
                sql = "update contact set groupid=\'" + ids + "\' where  _id="
                        + "\'" + contactBean.getContactId() + "\' and vicenumber=\'" + vicenumber + "\'";
            }
            database.execSQL(sql);
        } catch (Exception e)
        {
            index = -1;
            e.printStackTrace();
        }
        return index;
    }

    /**
     * 方法描述：删除分组里的联系人
     * 
     * @param contacts
     * @param groupId
     * @return int
     */
    public int removeContactsFromGroup(ArrayList<ContactBean> contacts, int groupId)
    {
        String sql = "";

        try
        {

            // One transaction covers every contact, so a missing row for any of them rolls back
            // all earlier updates and returns -1.
            database.beginTransaction();
            PreferenceStore p = new PreferenceStore(MyApplication
                    .getInstance());

            String vicenumber = p.getString("viceNumber", new String[] { "" });
            for (int i = 0; i < contacts.size(); i++)
            {
                sql = "select * from contact where _id=\'" + contacts.get(i).getContactId() + "\' and "
                        + "vicenumber=\'" + vicenumber + "\'";
                Cursor cursor = database.rawQuery(sql, null);
                cursor.moveToPosition(0);
                String ids = cursor.getString(8);
                cursor.close();
                // The list returned by DebugLog.removeGroupId is written back as it is; no
                // ungrouped marker is set here.
                ids = DebugLog.removeGroupId(ids, groupId);
                sql = "update contact set groupid=\'" + ids + "\' where  _id="
                        + "\'" + contacts.get(i).getContactId() + "\' and vicenumber=\'" + vicenumber + "\'";
                database.execSQL(sql);
            }

            database.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        } finally
        {
            database.endTransaction();
        }
        return 0;
    }

    /**
     * 方法描述：从分组中删除联系人
     * 
     * @param contactBean
     * @param groupId
     * @return int
     */
    public int removeContactFromGroup(ContactBean contactBean, int groupId)
    {
        String sql = "";
        // Single-contact form of removeContactsFromGroup, without a transaction. The result is -1
        // if the contact row is missing or a step throws.
        int index = 0;
        try
        {
            PreferenceStore p = new PreferenceStore(MyApplication
                    .getInstance());

            String vicenumber = p.getString("viceNumber", new String[] { "" });
            sql = "select * from contact where _id=\'" + contactBean.getContactId() + "\' and "
                    + "vicenumber=\'" + vicenumber + "\'";
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToPosition(0);
            String ids = cursor.getString(8);
            cursor.close();
            ids = DebugLog.removeGroupId(ids, groupId);
            sql = "update contact set groupid=\'" + ids + "\' where  _id="
                    + "\'" + contactBean.getContactId() + "\' and vicenumber=\'" + vicenumber + "\'";
            database.execSQL(sql);
        } catch (Exception e)
        {
            index = -1;
            e.printStackTrace();
        }
        return index;
    }

    /**
     * 方法描述：删除分组
     * 
     * @param groupId
     * @return int
     */
    public int deleteGroup(int groupId)
    {
        String sql = "";

        try
        {

            // The membership edits and the removal of the groups row share one transaction, so
            // they take effect together or, on any exception, not at all.
            database.beginTransaction();
            PreferenceStore p = new PreferenceStore(MyApplication
                    .getInstance());

            String vicenumber = p.getString("viceNumber", new String[] { "" });
            // Candidate rows are those whose list holds the id followed by a comma: group 5
            // matches "5," and "3,5,". The comparison below decides which rows actually change.
            sql = "select * from contact where (groupid like '%" + groupId + ",%'" + " or groupid"
                    + " like '%," + groupId + ",%')" + " and vicenumber=\'" + vicenumber + "\'";

            Cursor cursor = database.rawQuery(sql, null);
            String ids;
            for (int i = 0; i < cursor.getCount(); i++)
            {
                cursor.moveToPosition(i);
                ids = cursor.getString(8);
                String newIds = DebugLog.removeGroupId(ids, groupId);
                // Only rows whose list is altered by removeGroupId are rewritten; the others are
                // skipped.
                if (!ids.equalsIgnoreCase(newIds))
                {
                    // Column 0 supplies the contact _id used in the update.
                    String contactid = cursor.getString(0);
                    sql = "update contact set groupid=\'" + newIds + "\' where  _id="
                            + "\'" + contactid + "\' and vicenumber=\'" + vicenumber + "\'";
                    database.execSQL(sql);

                } else
                {
                    continue;
                }
            }
            cursor.close();

            // The groups row is removed only after its id has been stripped from the contacts in
            // the same transaction.
            sql = "delete from groups where _id=\'" + groupId + "\' and vicenumber=\'"
                    + vicenumber + "\'";
            database.execSQL(sql);
            database.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        } finally
        {
            database.endTransaction();
        }
        return 0;
    }

    /**
     * 方法描述：删除所有的联系人
     * 
     * @return int
     */
    public int deleteAll()
    {
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());

        String vicenumber = p.getString("viceNumber", new String[] { "" });
        String[] param = { vicenumber };
        int index = 0;
        try
        {
            // Contacts and groups of the current vice number are removed in one transaction; on
            // failure both remain and -1 is returned.
            database.beginTransaction();
            String sql = "delete from contact where vicenumber=?";
            String sql2 = "delete from groups where vicenumber=?";
            database.execSQL(sql, param);
            database.execSQL(sql2, param);
            database.setTransactionSuccessful();
        } catch (Exception e)
        {
            index = -1;
            e.printStackTrace();
        } finally
        {
            database.endTransaction();
        }

        return index;
    }

    /**
     * 
     * 方法描述：取消所有联系人的分组
     * 
     * @return int
     */
    public int ungroupAllContacts()
    {
        String sql = "";

        try
        {

            database.beginTransaction();
            PreferenceStore p = new PreferenceStore(MyApplication
                    .getInstance());

            String vicenumber = p.getString("viceNumber", new String[] { "" });

            // Every contact of the vice number gets the "-1" ungrouped marker. The groups table is
            // not touched, so groups become empty rather than removed.
            sql = "update contact set groupid=\'-1\' where vicenumber=\'" + vicenumber + "\'";
            database.execSQL(sql);

            database.setTransactionSuccessful();
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        } finally
        {
            database.endTransaction();
        }
        return 0;
    }

    /**
     * 方法描述：分组中包含多少联系人
     * 
     * @param type
     * @return int
     */
    public int countContactsInGroup(int type)
    {
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());

        String vicenumber = p.getString("viceNumber", new String[] { "" });
        String columns = "count(*)";
        String selection = "";
        String orderBy = "";
        // A type above 0 counts members of that group, -1 counts ungrouped contacts (groupid "-1"
        // or ""), and any other value, such as the -2 all-contacts id, counts every contact of the
        // vice number.
        if (type > 0)
        {
            // For group 5 this matches lists that start with "5," or contain ",5,", for example
            // "5,9," and "2,5,".
            selection = "(groupid like '" + type + ",%'" + " or groupid like '%," + type + ",%')" + " and "
                    + "vicenumber=\'" + vicenumber + "\'";
        } else if (type == -1)
        {
            selection = "(groupid=\'-1\'" + " or groupid=\'\')" + " and vicenumber=\'"
                    + vicenumber + "\'";
        } else
        {
            selection = "vicenumber=\'" + vicenumber + "\'";
        }

        // count(*) always returns one row, so moveToFirst succeeds and the count is 0 when nothing
        // matches.
        Cursor cursor = database.rawQuery("select " + columns + orderBy + " from contact where " + selection, null);
        cursor.moveToFirst();
        int count = cursor.getShort(0);
        cursor.close();
        return count;
    }

    /**
     * 方法描述：插入联系人（号码和分组为JSON数组）
     * 
     * @param contactids
     * @param name
     * @param numbers
     * @param groups
     * @return long
     */
    public long insertContact(String contactids, String name, JSONArray numbers, JSONArray groups)
    {
        String[] spells = null;
        // Null groups store "-1" (ungrouped). Otherwise the names are resolved to ids, creating
        // any missing groups, before the contact row is built.
        String groupids = groups == null ? "-1" : getOrCreateGroupIds(groups);
        ContentValues values = new ContentValues();
        try
        {
            PreferenceStore p = new PreferenceStore(MyApplication
                    .getInstance());
            values.put("vicenumber", p.getString("viceNumber", new String[] { "" }));
            values.put("cotactids", contactids);
            values.put("name", name);
            // Only the copy used for spelling has this character swapped; the name column keeps
            // the original text.
            String realname = name.replace("翟", "宅");
            if (realname != null)
            {
                // 根据系统版本选择拼音转换方式
                if (DebugLog.sdkVersion >= 14)
                {
                    // PinyinHelper is used when DebugLog.sdkVersion is 14 or more and LegacyPinyin
                    // below that. The first five entries of the returned array fill the five
                    // spelling columns.
                    spells = PinyinHelper.getSpells(realname);
                } else
                {// 遗留处理
                    spells = LegacyPinyin.getSpells(realname);
                }
                values.put("fullspell", spells[0].toLowerCase());
                values.put("firstspell", spells[1].toLowerCase());
                values.put("tempfullSpell", spells[2].toLowerCase());
                values.put("fullspellnumber", spells[3]);
                values.put("firstnumber", spells[4]);
                // firstletter is the first character of the lowercased full spell;
                // getContactsFromTable sorts by it.
                values.put("firstletter", spells[0].toLowerCase().substring(0, 1));
            }
            // 第一个号码存入data，其余依次存入data1、data2…
            int length = numbers.length();
            // Numbers are stored by position: ["111","222","333"] stores data="111", data1="222",
            // data2="333". Columns beyond the array length are left unset.
            for (int i = 0; i < length; i++)
            {
                if (i == 0)
                {
                    values.put("data", numbers.get(0).toString());
                } else
                {
                    values.put("data" + i, numbers.get(i).toString());
                }
            }
            // firstalpha holds the whole full spell in upper case. getContactIds and the -2 branch
            // of getContactsByGroup order by this column.
            values.put("firstalpha", spells[0].toUpperCase());
            values.put("groupid", groupids);
            // Returns the new row id, or -1 from insert or from any exception above, such as a
            // failing JSON read.
            return database.insert("contact", null, values);
        } catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 方法描述：获取联系人分组
     * 
     * @param array
     * @return String
     */
    public String getOrCreateGroupIds(JSONArray array)
    {
        Cursor groupQuery = null;
        String resultids = "";
        try
        {
            PreferenceStore p = new PreferenceStore(MyApplication
                    .getInstance());

            String vicenumber = p.getString("viceNumber", new String[] { "" });
            // An empty array takes the else branch, runs no loop and returns "".
            int length = array.length();
            // 当组为未分组时直接设置返回-1
            if (length == 1 && "未分组".equalsIgnoreCase(array.get(0).toString()))
            {
                // A single name equal to the label that getGroups gives the id -1 entry maps
                // straight to "-1", with no lookup or insert.
                resultids = "-1";
            } else
            {
                String sql = "";
                String[] args = null;
                for (int j = 0; j < length; j++)
                {
                    Logger2.debug(TAG, "==============" + j + "================");
                    String groupname = array.get(j).toString();
                    // Groups are matched by exact title within the current vice number, so a name
                    // repeated in the array contributes the same id twice.
                    sql = "select _id from groups where title=? and vicenumber=?";
                    args = new String[] { groupname, vicenumber };
                    Logger2.debug(TAG, "sql=" + sql);
                    // The previous iteration's cursor is closed before it is replaced; the finally
                    // block closes the last one.
                    if (groupQuery != null)
                        groupQuery.close();
                    groupQuery = database.rawQuery(sql, args);
                    int count = groupQuery.getCount();
                    int groupId = 0;
                    Logger2.debug(TAG, "groupQuery.count=" + count);
                    groupQuery.moveToFirst();
                    if (count > 0)
                    {
                        Logger2.debug(TAG, "分组存在保存id,分组" + "groupId=" + groupId);
                        // An existing group contributes its id, and ids are joined with commas:
                        // groups 4 and 7 build "4,7".
                        groupId = groupQuery.getInt(0);
                        if ("".equalsIgnoreCase(resultids))
                        {
                            resultids = groupId + "";
                        } else
                        {
                            resultids = resultids + "," + groupId;
                        }
                    } else
                    {
                        Logger2.debug(TAG, "分组不存在创建这个分组");
                        ContentValues values = new ContentValues();
                        values.put("title", groupname);
                        values.put("vicenumber", vicenumber);
                        values.put("contactcount", "0");
                        // A missing group is created with contactcount "0". Insert returns -1 on
                        // failure, and then the name adds no id.
                        long id = database.insert("groups", null, values);
                        Logger2.debug(TAG, "创建分组的行号为：" + id);
                        if (id > 0)
                        {
                            Logger2.debug(TAG, "分组创建成功");
                            groupQuery.close();
                            // The new id is read back by running the same title lookup again
                            // rather than taking the row id returned by insert.
                            groupQuery = database.rawQuery(sql, args);
                            if (groupQuery.getCount() > 0)
                            {
                                groupQuery.moveToFirst();
                                groupId = groupQuery.getInt(0);
                                Logger2.debug(TAG, "id不存在，创建后分组" + "groupId=" + groupId);
                                if ("".equalsIgnoreCase(resultids))
                                {
                                    resultids = groupId + "";
                                } else
                                {
                                    resultids = resultids + "," + groupId;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            // An exception leaves resultids holding the ids collected before it.
            e.printStackTrace();
        } finally
        {
            if (groupQuery != null)
                groupQuery.close();
        }

        // Any real id list gets a trailing comma to match the stored form: "4,7" becomes "4,7,".
        // "" and "-1" are returned unchanged.
        if (!"".equalsIgnoreCase(resultids) && !"-1".equalsIgnoreCase(resultids) && !resultids.endsWith(","))
        {
            resultids = resultids + ",";
        }
        Logger2.debug(TAG, "最终id串为：" + "resultids=" + resultids);
        return resultids;
    }

    /**
     * 方法描述：插入联系人
     * 
     * @param contactBean
     * @return long
     */
    public long insertContactBean(ContactBean contactBean)
    {

        // Builds a contact row from a bean for the current vice number. Unlike insertContact, it
        // clears unused number columns and always starts the contact ungrouped.
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());
        String vicenumber = p.getString("viceNumber", new String[] { "" });
        ContentValues values = new ContentValues();
        values.put("vicenumber", vicenumber);
        values.put("imgpath", contactBean.getPhotoPath());

        // firstalpha comes from the bean's getPinyin here, not from the computed full spell as in
        // insertContact.
        values.put("firstalpha", contactBean.getPinyin());

        values.put("name", contactBean.getDisplayName());
        // The primary number and each extra number pass through DebugLog.normalizeNumber before
        // they are stored.
        values.put("data", DebugLog.normalizeNumber(contactBean.getPhoneNum()));
        // getDisplayName must not be null, or replace throws; this method catches no exceptions,
        // so any failure reaches the caller.
        String realname = contactBean.getDisplayName().replace("翟", "宅");
        if (realname != null)
        {
            String[] spells = null;
            // 根据系统版本选择拼音转换方式
            if (DebugLog.sdkVersion >= 14)
            {
                spells = PinyinHelper.getSpells(realname);
            } else
            {// 遗留处理
                spells = LegacyPinyin.getSpells(realname);
            }

            values.put("fullspell", spells[0].toLowerCase());
            values.put("firstspell", spells[1].toLowerCase());
            values.put("tempfullSpell", spells[2].toLowerCase());
            values.put("fullspellnumber", spells[3]);
            values.put("firstnumber", spells[4]);
            values.put("firstletter", spells[0].toLowerCase().substring(0, 1));

        }
        // An empty cotactids is replaced by a fresh ContactIdGenerator value, so every inserted
        // row gets one.
        if (TextUtils.isEmpty(contactBean.getContactids()))
        {
            values.put("cotactids", ContactIdGenerator.generate());
        } else
        {
            values.put("cotactids", contactBean.getContactids());
        }

        // getMorenumbers must not be null. Extra numbers go into data1 upward in list order.
        int size = contactBean.getMorenumbers().size();
        for (int i = 0; i < size; i++)
        {
            values.put("data" + (i + 1), DebugLog.normalizeNumber(contactBean.getMorenumbers().get(i)));
        }
        // The remaining columns up to data6 are set to "": two extra numbers fill data1 and data2,
        // and data3 to data6 are cleared.
        int index = size + 1;
        for (; index <= 6; index++)
        {
            values.put("data" + index, "");
        }
        // A new contact always starts with the "-1" ungrouped marker.
        values.put("groupid", "-1");
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return database.insert("contact", null, values);
    }

    /**
     * 
     * 方法描述：获取联系人
     * 
     * @param ID
     * @return List<ContactBean>
     */
    public List<ContactBean> getContactsByGroup(int ID)
    {
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());

        String vicenumber = p.getString("viceNumber", new String[] { "" });
        // For a positive id the patterns match the id at the start of the list or after a comma,
        // as in countContactsInGroup: 5 matches "5,9," and "2,5,".
        String sql = "select * from contact where (groupid like '" + ID + ",%'" + " or groupid"
                + " like '%," + ID + ",%')" + " and vicenumber=\'" + vicenumber + "\'";
        // -1 selects groupid '-1' or ''. -2 selects every contact of the vice number. Any
        // other ID uses the LIKE filter on the id list.
        if (ID == -1)
        {
            sql = "select * from contact where (groupid=\'-1\'" + " or groupid=\'\') and vicenumber=\'"
                    + vicenumber + "\'";
        } else if (ID == -2)
        {
            sql = "select * from contact where vicenumber=\'" + vicenumber + "\' order by firstalpha"
                    + " asc";
        }
        Cursor cursor = database.rawQuery(sql, null);
        List<ContactBean> contactBeans = new ArrayList<ContactBean>();
        try
        {
            // Rows are turned into beans as in getContactsFromTable, except that firstletter is
            // not set here.
            while (cursor.moveToNext())
            {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));

                String groupids = cursor.getString(cursor.getColumnIndex("groupid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                
                String number1 = cursor.getString(cursor.getColumnIndex("data1"));
                String number2 = cursor.getString(cursor.getColumnIndex("data2"));
                String number3 = cursor.getString(cursor.getColumnIndex("data3"));
                String number4 = cursor.getString(cursor.getColumnIndex("data4"));
                String number5 = cursor.getString(cursor.getColumnIndex("data5"));
                String number6 = cursor.getString(cursor.getColumnIndex("data6"));
                String number7 = cursor.getString(cursor.getColumnIndex("data"));
                
                String contactids = cursor.getString(cursor.getColumnIndex("cotactids"));
                String photopath = cursor.getString(cursor.getColumnIndex("imgpath"));
                ContactBean contactBean = new ContactBean();
                contactBean.setPhotoPath(photopath);
                contactBean.setFullSpell(cursor.getString(cursor.getColumnIndex("fullspell")));
                contactBean.setFirstSpell(cursor.getString(cursor.getColumnIndex("firstspell")));
                contactBean.setTempfullSpell(cursor.getString(cursor.getColumnIndex("tempfullSpell")));
                contactBean.setFullSpellNumber(cursor.getString(cursor.getColumnIndex("fullspellnumber")));
                contactBean.setFormattedNumber(cursor.getString(cursor.getColumnIndex("firstnumber")));
                contactBean.setContactids(contactids);
                contactBean.setContactId(_id);
                contactBean.setGroupId(groupids);
                contactBean.setDisplayName(name);
                contactBean.setPhoneNum(number7);
                ArrayList<String> morenumbers = new ArrayList<String>();
                if (!TextUtils.isEmpty(number1) )
                {
                    morenumbers.add(number1);
                }
                if (!TextUtils.isEmpty(number2) )
                {
                    morenumbers.add(number2);
                }
                if (!TextUtils.isEmpty(number3))
                {
                    morenumbers.add(number3);
                }
                if (!TextUtils.isEmpty(number4))
                {
                    morenumbers.add(number4);
                }
                if (!TextUtils.isEmpty(number5))
                {
                    morenumbers.add(number5);
                }
                if (!TextUtils.isEmpty(number6))
                {
                    morenumbers.add(number6);
                }

                contactBean.setMorenumbers(morenumbers);
                contactBeans.add(contactBean);
            }
            // The sort uses ContactBean's own ordering, which replaces the firstalpha order of the
            // -2 query.
            Collections.sort(contactBeans);
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            // The cursor is closed even if reading fails, and the beans read before the failure
            // are returned.
            cursor.close();
        }
        return contactBeans;
    }

    /**
     * 
     * 方法描述：获取分组列表
     * 
     * @return List<GroupBean>
     */
    public List<GroupBean> getGroups()
    {
        PreferenceStore p = new PreferenceStore(MyApplication
                .getInstance());

        String vicenumber = p.getString("viceNumber", new String[] { "" });
        String[] param = { vicenumber };
        String orderBy = "pinyin asc";
        // Real groups of the current vice number come back ordered by the pinyin column.
        Cursor cursor = database.rawQuery("select * from groups where vicenumber=? order by " + orderBy, param);
        List<GroupBean> groupBeans = new ArrayList<GroupBean>();
        // 插入全部联系人分组
        GroupBean group = new GroupBean();
        // The id -2 matches the all-contacts branch of getContactsByGroup, and this entry is
        // always first in the list.
        group.setGroupId(-2);
        group.setName("全部联系人");
        groupBeans.add(group);
        try
        {
            while (cursor.moveToNext())
            {
                // Rows with a null or empty title are left out.
                if (cursor.getString(cursor.getColumnIndex("title")) != null && !"".equals(cursor.getString(cursor.getColumnIndex("title"))))
                {
                    GroupBean groupBean = new GroupBean();
                    groupBean.setGroupId(cursor.getInt(cursor.getColumnIndex("_id")));
                    groupBean.setName(cursor.getString(cursor.getColumnIndex("title")));
                    groupBeans.add(groupBean);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            cursor.close();
        }
        GroupBean ug = new GroupBean();
        // The ungrouped entry is always last, and its id -1 matches the ungrouped branches of
        // getContactsByGroup and countContactsInGroup. With no real groups, the list holds just
        // these two pseudo groups.
        ug.setGroupId(-1);
        ug.setName("未分组");
        groupBeans.add(ug);
        return groupBeans;
    }
}

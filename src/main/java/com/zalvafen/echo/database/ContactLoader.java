/*
 * Builds the in-memory contact list from the system phone table and reloads the app's cached list
 * from its own contact table. loadContacts reads one row per phone number. It merges rows of the
 * same raw contact into one ContactBean with extra numbers, adds pinyin spellings and sorts the
 * result. reloadContacts instead reads the stored table through ContactDao and hands the list to
 * MyApplication.
 */
package com.zalvafen.echo.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.entity.ContactBean;
import com.zalvafen.echo.util.DebugLog;
import com.zalvafen.echo.util.LegacyPinyin;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ContactLoader {
    private Context context;

    private static final String logTag = ContactLoader.class.getName();

    public ContactLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list, without logging the time, when the query yields null or no rows; on
     * any exception it returns whatever was collected so far, unsorted, and still logs the time.
     */
    public List<ContactBean> loadContacts() {
        long startTime = System.currentTimeMillis();
        List<ContactBean> localContacts = new ArrayList<ContactBean>();
        // contactMap and moreNumber are keyed by raw contact id, while contactsAdded records which
        // ids already have a bean.
        Map<Object, ContactBean> contactMap = new HashMap<Object, ContactBean>();
        Map<String, List<String>> moreNumber = new HashMap<String, List<String>>();
        String[] projection = new String[]{Phone.DISPLAY_NAME, Phone.DATA1,
                Phone.PHOTO_ID, Phone.RAW_CONTACT_ID};
        ContentResolver cResolver = context.getContentResolver();
        Cursor phoneCursor = null;
        try {
            phoneCursor = cResolver.query(Phone.CONTENT_URI, projection, null,
                    null, "display_name COLLATE LOCALIZED asc");
            if ((phoneCursor != null) && (phoneCursor.getCount() != 0)) {
                phoneCursor.moveToFirst();
                List<String> contactsAdded = new ArrayList<String>();
                do {
                    ContactBean contact = new ContactBean();
                    String rawId = phoneCursor.getString(phoneCursor
                            .getColumnIndex(Phone.RAW_CONTACT_ID)); // raw_contact_id
                    // A repeated raw id appends its number to that contact's extra numbers; the
                    // bean is removed and re-added, which moves it to the end until the final
                    // sort.
                    if (contactsAdded.contains(rawId)) {
                        List<String> numbers = moreNumber.get(rawId);
                        ContactBean contact1 = contactMap.get(rawId);
                        localContacts.remove(contact1);
                        String phoneNumber = DebugLog.formatNumber(phoneCursor
                                .getString(phoneCursor
                                        .getColumnIndex(Phone.NUMBER)));// data1
                        numbers.add(phoneNumber);
                        contact1.setMorenumbers(numbers);
                        localContacts.add(contact1);
                        contactMap.put(rawId, contact1);
                    } else {
                        contactsAdded.add(rawId);
                        // Integer.valueOf throws on a null or non-numeric id, which ends the loop
                        // through the catch below.
                        contact.setContactId(Integer.valueOf(rawId));
                        String displayName = phoneCursor
                                .getString(phoneCursor
                                        .getColumnIndex(Phone.DISPLAY_NAME));// display_name
                        contact.setDisplayName(displayName);
                        // Only the spelling input has 翟 replaced by 宅; the stored display name
                        // keeps the original character.
                        String formatName = displayName == null ? null : displayName.replace("翟", "宅");
                        if (formatName != null) {
                            String[] spells;
                            // The result is read by index 0 to 4 as full spell, first spell and
                            // temp full spell (all lowercased), then full spell number and
                            // formatted number.
                            if (DebugLog.sdkVersion >= 14)
                                spells = PinyinHelper.toSpells(formatName);
                            else
                                spells = LegacyPinyin.toSpells(formatName);
                            contact.setFullSpell(spells[0].toLowerCase());
                            contact.setFirstSpell(spells[1].toLowerCase());
                            contact.setTempfullSpell(spells[2].toLowerCase());
                            contact.setFullSpellNumber(spells[3]);
                            contact.setFormattedNumber(spells[4]);
                        }

                        String phoneNumber = DebugLog.formatNumber(phoneCursor
                                .getString(phoneCursor
                                        .getColumnIndex(Phone.NUMBER)));
                        List<String> morenumbers = new ArrayList<String>();
                        moreNumber.put(rawId, morenumbers);
                        contact.setPhoneNum(phoneNumber);
                        final Random random = new Random();
                        // Stores 1, 2 or 3 at random as the photo path string, so the same contact
                        // can get a different value on each load.
                        int sim = random.nextInt(3) + 1;
                        contact.setPhotoPath(new StringBuilder(String.valueOf(sim)).toString());
                        //创建联系人数据集
                        localContacts.add(contact);
                        contactMap.put(rawId, contact);
                    }
                } while (phoneCursor.moveToNext());
                // Final order comes from ContactBean's own comparison, not from the query's name
                // order.
                Collections.sort(localContacts);
            } else {
                // 没有数据时不记录查询耗时
                return localContacts;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early empty return inside the try.
            if (phoneCursor != null)
                phoneCursor.close();
        }

        long endTime = System.currentTimeMillis();

        Logger2.log(logTag, "查询系统联系人数据库时间：" + (endTime - startTime) + "毫秒");
        return localContacts;
    }

    /**
     * Replaces the application's contact list with the rows of the contact table, then releases
     * the DAO.
     */
    public void reloadContacts() {
        long startTime = System.currentTimeMillis();
        ContactDao contactDao = new ContactDao(context);
        List<ContactBean> contacts = contactDao.getContactsFromTable("contact");
        MyApplication.getInstance().setContacts(contacts);
        long endTime = System.currentTimeMillis();
        DebugLog.log("查询smd数据库时间：" + (endTime - startTime) + "毫秒");
        contactDao.release();
    }
}

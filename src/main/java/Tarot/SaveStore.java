/*
 * Keeps string settings in a MIDP record store, one record per key holding the key then its value
 * as two writeUTF strings. The constructor loads every record into a value map and a
 * key-to-record-id map. write and read touch only the value map, and flush writes each key back,
 * reusing its record id when it has one.
 */
package Tarot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The settings kept in the record store. Each record holds one key and its value, written with
 * writeUTF; write only keeps a value in memory until flush stores it.
 */
public final class SaveStore {

    private RecordStore store;
    /**
     * Holds both loaded and pending values, so read returns null only for a key never loaded or
     * written.
     */
    private Hashtable values = new Hashtable();
    private Hashtable recordIds = new Hashtable();

    public SaveStore(String name) throws RecordStoreException {
        store = RecordStore.openRecordStore(name, true);
        // Null filter and comparator visit every record in no set order, and false keeps the
        // enumeration from following later changes.
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            int id = records.nextRecordId();
            // A record that does not hold two UTF strings is printed and skipped, and its key goes
            // into neither map.
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                String key = in.readUTF();
                values.put(key, in.readUTF());
                recordIds.put(key, new Integer(id));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        records.destroy();
    }

    public void write(String key, String value) {
        values.put(key, value);
    }

    public String read(String key) {
        return (String) values.get(key);
    }

    /**
     * Stores every key, replacing its own record or adding one, so one key is one record.
     */
    public void flush() throws RecordStoreException {
        // Every key is written on each flush, changed or not.
        for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeUTF(key);
                out.writeUTF((String) values.get(key));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            byte[] data = bytes.toByteArray();
            Integer id = (Integer) recordIds.get(key);
            // A key loaded at open or stored by an earlier flush replaces its record, and a new
            // key adds one and keeps its id for the next flush.
            if (id != null) {
                store.setRecord(id.intValue(), data, 0, data.length);
            } else {
                recordIds.put(key, new Integer(store.addRecord(data, 0, data.length)));
            }
        }
    }

    /**
     * Counts stored records only, so writes show up after flush.
     */
    public int recordCount() throws RecordStoreException {
        return store.getNumRecords();
    }
}

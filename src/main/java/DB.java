import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Класс для работы с хранилищем записей
 */
class DB {

    /**
     * Stays null when opening fails or the no-argument constructor is used.
     */
    private RecordStore recordStore = null;
    private String recordStoreName = "";

    /**
     * Констрктор класс по умолчанию
     */
    public DB() {
    }

    /**
     * Констрктор класса с параметрами
     * @param recordStoreName - имя записи хранилиша
     */
    public DB(String recordStoreName) {
        this.recordStoreName = recordStoreName;

        try {
            // Passing true creates the store when no store of this name exists yet.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Закрываем все открытые записи, если записей не больше нет, удаляем
     */
    public void close() throws RecordStoreException {
        // An empty store is removed instead of kept. It is closed first because deleting a store
        // that is still open throws RecordStoreException.
        if (recordStore.getNumRecords() == 0) {
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(recordStoreName);
        } else {
            recordStore.closeRecordStore();
        }
    }

    /**
     * Добавляем запись в список
     * @param body - запись
     */
    public synchronized int add(byte[] body) {
        int newId = 0;
        try {
            newId = recordStore.addRecord(body, 0, body.length);
        } catch (RecordStoreException ex) {
            System.out.println(ex);
            ex.printStackTrace();
        }
        // Record IDs start at 1, so 0 means the add failed.
        return newId;
    }

    /**
     * Редактируем запись
     * @param recordNumber - номер записи
     * @param newRecord - новая запись
     */
    public synchronized void edit(int recordNumber, byte[] newRecord) throws RecordStoreException {
        // An unknown recordNumber throws InvalidRecordIDException, a RecordStoreException that
        // reaches the caller.
        recordStore.setRecord(recordNumber, newRecord, 0, newRecord.length);
    }

    /**
     * Возвращает список записей
     */
    public synchronized RecordEnumeration enumerate() throws RecordStoreException {
        // No filter and no comparator gives every record in unspecified order. Passing false means
        // later adds, edits and deletes are not reflected.
        return recordStore.enumerateRecords(null, null, false);
    }

    /**
     * Возвращает запись по id
     * @param id - номер записи
     */
    public byte[] getRecord(int id) {
        byte[] bt = null;
        try {
            // Any failure, including an unknown id, yields null.
            bt = recordStore.getRecord(id);
        } catch (Exception ex) {
        }

        return bt;
    }

    /**
     * Возвращает количество записей
     */
    public int count() {
        int count = 0;

        try {
            count = recordStore.getNumRecords();
        } catch (Exception e) {
        }

        return count;
    }

    /**
     * Возвращает следующий ID записи
     */
    public int getNextRecordID() {
        int id = 0;

        try {
            id = recordStore.getNextRecordID();
        } catch (Exception e) {
        }

        return id;
    }

    /**
     * Возвращает текущий размер хранилища
     */
    public int getSize() {
        int size = 0;

        try {
            size = recordStore.getSize();
        } catch (Exception e) {
        }

        return size;
    }

    /**
     * Возвращает доступный размер хранилища
     */
    public int getSizeAvailable() {
        int size = 0;

        try {
            size = recordStore.getSizeAvailable();
        } catch (Exception ex) {
        }

        return size;
    }

    /**
     * Возвращает дату последней модификации хранилища
     */
    public long getLastModified() {
        long lastModified = 0;

        try {
            // Milliseconds since the epoch, in the format of System.currentTimeMillis, or 0 on
            // failure.
            lastModified = recordStore.getLastModified();
        } catch (Exception ex) {
        }

        return lastModified;
    }

    /**
     * Удаляет запись по ID
     * @param id - ID записи
     */
    public void deleteRecord(int id) {
        try {
            recordStore.deleteRecord(id);
        } catch (Exception ex) {
        }
    }

    /**
     * Удаляет хранилище целиком
     */
    public void delete() {
        try {
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (Exception ex) {
        }
    }

    /**
     * Удаляем данные записи
     */
    public void deleteRecordData() {
        try {
            // The store is closed first because an open store cannot be deleted. Reopening with
            // true leaves an empty store under the same name.
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(recordStoreName);

            recordStore = RecordStore.openRecordStore(recordStoreName, true);

        } catch (Exception ex) {
        }
    }
}

package net.pelvevik.androidcolocator.connector;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.squareup.wire.Wire;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.Capability;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.MarkerMessage;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.utils.ColoLogger;
import net.pelvevik.androidcolocator.utils.FieldNumber;
import net.pelvevik.androidcolocator.utils.LogLevel;
import net.pelvevik.androidcolocator.utils.TagStrings;

/**
 * SQLite-backed queue of outgoing messages; each row holds Base64 of a 4-byte little-endian field
 * number followed by the protobuf bytes.
 */
class MessageCache {

    private final SQLiteDatabase sqlDatabase;
    private final Handler handler;

    MessageCache(Context applicationContext, Handler h) {
        ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.CACHE.toString(), "Message Cache Init");
        handler = h;
        // creating db and table for storing single messages
        sqlDatabase = applicationContext.openOrCreateDatabase("coloDatabase", Context.MODE_PRIVATE, null);
        sqlDatabase.execSQL("CREATE TABLE IF NOT EXISTS SingleMessageStore(Message NVARCHAR);");
    }

    void addMessage(Message message) {
        // Base64 output has no quote characters, so it is safe to concatenate into the SQL
        // literal; a message that fails to encode is stored as an empty string.
        sqlDatabase.execSQL("INSERT INTO SingleMessageStore(Message) VALUES('" + Base64.encodeToString(getDelimitedBytesFrom(message), Base64.NO_WRAP) + "');");
    }

    Map<Integer, Message> getNextBatch() {
        Map<Integer, Message> nextBatch = new HashMap<>();
        Cursor resultSet = null;

        try {

            resultSet = sqlDatabase.rawQuery("Select count(*) from SingleMessageStore",null);
            resultSet.moveToFirst();
            int tableSize = resultSet.getInt(0);

            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.CACHE.toString(), "Table Size is: " + tableSize);

            if (tableSize > 0) {

                resultSet.close();
                resultSet = sqlDatabase.rawQuery("Select rowid FROM SingleMessageStore ORDER BY rowid LIMIT 1",null);
                resultSet.moveToFirst();
                int lowestID = resultSet.getInt(0);

                ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.CACHE.toString(), "Lowest ID is: " + lowestID);

                resultSet.close();
                resultSet = sqlDatabase.rawQuery("Select rowid FROM SingleMessageStore ORDER BY rowid DESC LIMIT 1",null);
                resultSet.moveToFirst();
                int highestID = resultSet.getInt(0);

                ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.CACHE.toString(), "Highest rowid is: " + highestID);

                int toID;
                // The range is inclusive, so a batch spans up to 101 rowids; e.g. lowest 5 and
                // highest 300 give 5..105.
                if ((lowestID + 100) > highestID) {
                    toID = highestID;
                } else {
                    toID = lowestID + 100;
                }

                // getNextBatch does not delete sent rows; it only drops rows that fail to decode,
                // and the caller must delete the rest by id.
                resultSet.close();
                resultSet = sqlDatabase.rawQuery("Select rowid, Message from SingleMessageStore where rowid between " + lowestID + " AND " + toID,null);
                resultSet.moveToFirst();

                List<Integer> safeToDeleteIds = new ArrayList<>();

                // rowids may have gaps, so stop once the cursor runs out of rows
                for (int i = 0; i < ((toID - lowestID) + 1) && !resultSet.isAfterLast(); i++) {
                    int id = resultSet.getInt(0);
                    Message message = getMessagesFromDelimitedBytes(Base64.decode(resultSet.getString(1), Base64.NO_WRAP));
                    // Rows that cannot be decoded, such as empty ones, are deleted here so they do
                    // not block the head of the queue forever.
                    if (message == null) {
                        safeToDeleteIds.add(id);
                    } else {
                        nextBatch.put(id, message);
                    }

                    resultSet.moveToNext();
                }

                safeToDelete(safeToDeleteIds);
            }

        } catch (Exception e) {
            ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.CACHE.toString(), "Get Next Batch Failed", e);
        } finally {
            if (resultSet != null) {
                resultSet.close();
            }
        }

        ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.CACHE.toString(), "Batch returned with " + nextBatch.size() + " entries");

        return nextBatch;
    }

    void safeToDelete(List<Integer> safeToDeleteIds) {

        if (!safeToDeleteIds.isEmpty()) {
            String conditionString = "";

            for (Integer safeToDeleteId : safeToDeleteIds) {
                conditionString += (" rowid=" + safeToDeleteId + " OR");
            }

            // This strips the trailing "OR" and leaves a trailing space; e.g. " rowid=3 OR rowid=7
            // OR" becomes " rowid=3 OR rowid=7 ".
            conditionString = conditionString.substring(0, conditionString.length() - 2);

            ColoLogger.logIfDebugging(LogLevel.INFO, TagStrings.CACHE.toString(), "DELETE FROM SingleMessageStore WHERE " + conditionString + ";");

            // There is no space after WHERE because conditionString begins with one.
            sqlDatabase.execSQL("DELETE FROM SingleMessageStore WHERE" + conditionString + ";");
        }
    }

    private byte[] getDelimitedBytesFrom(Message message) {

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            FieldNumber fieldNumber = FieldNumber.getFieldNumberFromInt(message.what);

            byte[] messageBytes = new byte[0];

            switch (fieldNumber) {
                case LOCATION:
                    messageBytes = ((LocationMessage) message.obj).toByteArray();
                    break;
                case BLUETOOTH:
                    messageBytes = ((Bluetooth) message.obj).toByteArray();
                    break;
                case WIFI:
                    messageBytes = ((WifiMessage) message.obj).toByteArray();
                    break;
                case CLIENT:
                    messageBytes = ((ClientMessage) message.obj).toByteArray();
                    break;
                case CAPABILITY:
                    messageBytes = ((Capability) message.obj).toByteArray();
                    break;
                case IBEACON:
                    messageBytes = ((IBeacon) message.obj).toByteArray();
                    break;
                case MARKER:
                    messageBytes = ((MarkerMessage) message.obj).toByteArray();
                    break;
                case ALIAS:
                    messageBytes = ((AliasMessage) message.obj).toByteArray();
            }

            // An empty payload writes no header either, so the row becomes an empty string that
            // decodes to null.
            if (messageBytes.length != 0) {
                byte[] fieldBytes = leIntToByteArray(fieldNumber.getValue());
                outputStream.write(fieldBytes);
                outputStream.write(messageBytes);
            }

            return outputStream.toByteArray();
        } catch (Exception e) {
            ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.CACHE.toString(), "Failed byte write", e);
            return new byte[0];
        }
    }

    private Message getMessagesFromDelimitedBytes(byte[] bytes) {

        try {

            if (bytes.length != 0) {
                Wire wire = new Wire();

                // The first 4 bytes are the field number as little-endian, the same order
                // leIntToByteArray writes.
                byte[] fieldBytes = Arrays.copyOfRange(bytes, 0, 4);
                FieldNumber fieldNumber = FieldNumber.getFieldNumberFromInt(byteArrayToLeInt(fieldBytes));
                byte[] messageBytes = Arrays.copyOfRange(bytes, 4, bytes.length);

                switch (fieldNumber) {
                    case LOCATION:
                        LocationMessage locationMessage = wire.parseFrom(messageBytes, LocationMessage.class);
                        return Message.obtain(handler, fieldNumber.getValue(), locationMessage);
                    case BLUETOOTH:
                        Bluetooth bluetoothMessage = wire.parseFrom(messageBytes, Bluetooth.class);
                        return Message.obtain(handler, fieldNumber.getValue(), bluetoothMessage);
                    case WIFI:
                        WifiMessage wifiMessage = wire.parseFrom(messageBytes, WifiMessage.class);
                        return Message.obtain(handler, fieldNumber.getValue(), wifiMessage);
                    case CLIENT:
                        ClientMessage clientMessage = wire.parseFrom(messageBytes, ClientMessage.class);
                        return Message.obtain(handler, fieldNumber.getValue(), clientMessage);
                    case CAPABILITY:
                        Capability capabilityMessage = wire.parseFrom(messageBytes, Capability.class);
                        return Message.obtain(handler, fieldNumber.getValue(), capabilityMessage);
                    case IBEACON:
                        IBeacon iBeaconMessage = wire.parseFrom(messageBytes, IBeacon.class);
                        return Message.obtain(handler, fieldNumber.getValue(), iBeaconMessage);
                    case MARKER:
                        MarkerMessage markerMessage = wire.parseFrom(messageBytes, MarkerMessage.class);
                        return Message.obtain(handler, fieldNumber.getValue(), markerMessage);
                    case ALIAS:
                        AliasMessage aliasMessage = wire.parseFrom(messageBytes, AliasMessage.class);
                        return Message.obtain(handler, fieldNumber.getValue(), aliasMessage);
                }
            }
        } catch (Exception e) {
            ColoLogger.logIfDebugging(LogLevel.ERROR, TagStrings.CACHE.toString(), "Failed byte read", e);
        }

        // null means the bytes were empty, unparsable, or carried an unrecognised field number.
        return null;
    }

    private static int byteArrayToLeInt(byte[] b) {
        final ByteBuffer bb = ByteBuffer.wrap(b);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    private static byte[] leIntToByteArray(int i) {
        // Integer.SIZE / Byte.SIZE is 32 / 8 = 4 bytes.
        final ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(i);
        return bb.array();
    }
}

/*
 * Writes log messages to a file descriptor as framed records, each a 6-byte header followed by the
 * message's UTF-8 bytes.
 */
package com.torvilia.main.server;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LogSender 
{
    private static final String LOG_FD = System.getenv(ServerConstants.LOG_FD);
    /**
     * Opened on the first send and reused by later calls and by flush.
     */
    private static FileOutputStream writer = null;
    
    public static void flush()
    {
        try {
            writer.flush();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Synchronized so records from different threads do not interleave; any failure is printed and
     * that message is dropped.
     */
    public static synchronized void send(ServerConstants.SPARKP_PATH path,String message)
    {
        try
        {
            if(writer == null )
            {
                writer = new FileOutputStream(ServerConstants.FD_PATH_PREFIX+LOG_FD);    
            }
            byte[] logMessageByteArray = message.getBytes("UTF-8");
            // Byte 0 is the constant 2, byte 1 the path code and bytes 2 to 5 the big-endian
            // length, so "hi" becomes 8 bytes with length 00 00 00 02.
            ByteBuffer buffer = ByteBuffer.allocate(6); //1+1+4
            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.put(0, (byte)2 );
            buffer.put(1,(byte)path.getPath());
            buffer.putInt(2, logMessageByteArray.length);
            byte [] finalLogMessage = new byte[buffer.array().length + logMessageByteArray.length];
            System.arraycopy(buffer.array(), 0, finalLogMessage, 0, buffer.array().length);
            System.arraycopy(logMessageByteArray, 0, finalLogMessage, buffer.array().length, logMessageByteArray.length);
            writer.write(finalLogMessage);
            writer.flush();
        }    
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}

/*
 * Computes an MD5 digest, at construction, of either a file's text or a bitmap's pixels, and keeps
 * it both as a BigInteger and as a base-32 string from setMD5String. Each constructor does all its
 * work at once, and if the digest or file work fails the fields stay null. The file-pair
 * constructor also writes the digest's bytes to a second file. Two static helpers convert between
 * an int and four bytes, highest byte first, and the bitmap constructor uses int2Byte to serialise
 * pixels. dispose frees nothing.
 */
package com.milarix.uiengine.graphics;

import android.graphics.Bitmap;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UIMD5Utils implements Disposable
{
    /**
     * Base-32 text of mBigI, set by setMD5String; null if no digest was computed.
     */
    protected String mMD5String; // MD5字符串
    
    /**
     * The digest bytes read as a signed two's-complement number, so a digest whose first byte has
     * its high bit set gives a negative value and a string starting with '-'.
     */
    protected BigInteger mBigI; //MD5 BigInteger
    
    public UIMD5Utils(FileHandle file)
    {
        try
        {
            // The digest covers the file read as a string and turned back into bytes by getBytes.
            String fileS = file.readString();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5"); // 获得MD5摘要器
            messageDigest.update(fileS.getBytes());// update处理
            mBigI = new BigInteger(messageDigest.digest());
            
            setMD5String();
        }
        catch(NoSuchAlgorithmException e)
        {
        }
    }
    
    public UIMD5Utils(File file)
    {
        try
        {
            FileHandle fileHandle = new FileHandle(file);
            String fileS = fileHandle.readString();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5"); // 获得MD5摘要器
            messageDigest.update(fileS.getBytes());// update处理
            mBigI = new BigInteger(messageDigest.digest());
            
            setMD5String();
        }
        catch(NoSuchAlgorithmException e)
        {
        }
    }
    
    /**
     * Besides computing the digest, writes mBigI.toByteArray(), the minimal two's-complement bytes
     * (at most 16), to fileOut. Failures are printed and leave the fields as they were.
     */
    public UIMD5Utils(File fileIn, File fileOut)
    {
        FileOutputStream fos = null;
        try
        {
            FileHandle fileHandle = new FileHandle(fileIn);
            fos = new FileOutputStream(fileOut);
            String fileS = fileHandle.readString();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5"); // 获得MD5摘要器
            messageDigest.update(fileS.getBytes());// update处理
            mBigI = new BigInteger(messageDigest.digest());
            
            setMD5String();
            
            byte[] digestBytes = mBigI.toByteArray();
            fos.write(digestBytes, 0, digestBytes.length);
            fos.flush();
            fos.close();
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch(FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        catch(IOException e2)
        {
            e2.printStackTrace();
        }
        finally
        {
            // The finally block closes the stream when an exception skips the close above, and
            // ignores errors from that close.
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch(IOException e3)
                {
                }
            }
        }
        
    }
    
    public UIMD5Utils(Bitmap img)
    {
        this(img, 0);
    }
    
    /**
     * Hashes every (countStep + 1)-th pixel; for 10 pixels, a countStep of 1 gives indices 0, 2,
     * 4, 6 and 8. The byte array is sized for all pixels, so the slots a step skips stay zero and
     * are hashed too.
     */
    public UIMD5Utils(Bitmap img, int countStep)
    {
        try
        {
            int w = img.getWidth();
            int h = img.getHeight();
            
            int[] pix = new int[w * h];
            img.getPixels(pix, 0, w, 0, 0, w, h);
            
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[w * 4 * h];
            int k = 0;
            if(countStep < 0)
                countStep = 0;
            for(int i = 0; i < pix.length; i += countStep + 1)
            {
                // Each pixel's ARGB int becomes four bytes, highest first: 0x11223344 gives 0x11,
                // 0x22, 0x33, 0x44.
                byte[] b = int2Byte(pix[i]);
                bytes[k++] = b[0];
                bytes[k++] = b[1];
                bytes[k++] = b[2];
                bytes[k++] = b[3];
            }
            messageDigest.update(bytes);// update处理
            
            mBigI = new BigInteger(messageDigest.digest());
            setMD5String();
        }
        catch(NoSuchAlgorithmException e)
        {
        }
    }
    
    /**
     * The inverse of int2Byte for 4 bytes. Shorter arrays fill the high bytes first, so {1, 2}
     * gives 0x01020000.
     */
    public static int byte2Int(byte[] bRefArr)
    {
        int iOutcome = 0;
        byte bLoop;
        for(int i = 0; i < bRefArr.length; i++)
        {
            bLoop = bRefArr[i];
            int s = i;
            byte bTmp = bLoop;
            iOutcome += (bTmp & 0xFF) << (8 * (3 - s));
        }
        return iOutcome;
    }
    
    public static byte[] int2Byte(int sources)
    {
        byte[] bLocalArr = new byte[4];
        for(int i = 0; i < 4; i++)
        {
            int offset = (bLocalArr.length - 1 - i) * 8;
            // Byte i takes bits from offset 24 - 8i, so index 0 holds the top byte.
            bLocalArr[i] = (byte) ((sources >> offset) & 0xFF);
        }
        return bLocalArr;
    }
    
    public String getMD5String()
    {
        return mMD5String;
    }
    
    public void setMD5String()
    {
        // Needs mBigI to be set, as it is right after each digest. Radix 32 writes digits 0-9 and
        // a-v.
        this.mMD5String = mBigI.toString(32);
    }
    
    /**
     * There is nothing to free, since the object holds only a BigInteger and a String.
     */
    @Override
    public void dispose()
    {
    }
    
}

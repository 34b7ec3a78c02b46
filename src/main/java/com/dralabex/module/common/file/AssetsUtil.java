/*
 * Reads bundled app assets through the application context's asset manager, either into one string
 * or as a byte copy to a file path. Both methods report I/O failures by printing the stack trace
 * instead of throwing, so callers get an empty or partial result rather than an exception.
 */
package com.dralabex.module.common.file;

import com.dralabex.module.common.LibCommonCtx;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class AssetsUtil
{
    public static String getAssets2Str(String fileName)
    {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try
        {
            // Lines are appended without separators because readLine strips terminators, so "a\nb"
            // comes back as "ab".
            reader = new BufferedReader(
                new InputStreamReader(LibCommonCtx.getInstanceApp().getAssets().open(fileName),
                                      Charset.defaultCharset()));

            String str;
            while ((str = reader.readLine()) != null)
            {
                builder.append(str);
            }
            reader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Returning from finally discards any exception from the try block, so whatever was
            // read so far is returned.
            return builder.toString();
        }
    }

    public static void copyFileToSD(String fileName, String sdName)
    {
        try (InputStream open = LibCommonCtx.getInstanceApp().getAssets().open(fileName);
             FileOutputStream fileOutputStream = new FileOutputStream(sdName))
        {
            int byteRead = 0;
            byte[] buffer = new byte[400000];
            // The loop ends when read returns 0 or -1.
            while ((byteRead = open.read(buffer)) > 0)
            {
                fileOutputStream.write(buffer, 0, byteRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}

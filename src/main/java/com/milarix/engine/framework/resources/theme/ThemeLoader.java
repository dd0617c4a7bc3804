/*
 * Loads theme metadata and XML configuration from theme packages, which are zip archives on
 * storage, a shared base theme archive (kind "bird"), or asset directories. loadTheme fills the
 * ThemeInfo registered with ResourceManager with its kind, path and name, and optionally a preview
 * bitmap from the archive. The two config loaders try a resolution-prefixed entry, then plainer
 * names, then a file outside the theme, and return the first element that parses. The zip helpers
 * look up, open or read single entries and report failure as null or false instead of throwing.
 * The loading methods close the archives and streams they open in finally blocks, while the
 * entry-opening helpers hand an open stream to the caller, who must close it.
 */
package com.milarix.engine.framework.resources.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.XmlReader;
import com.milarix.engine.framework.resources.ResourceManager;
import com.milarix.engine.framework.util.StringUtils;
import com.milarix.uiengine.utils.UIFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Stateless static helpers; all shared state lives in the ResourceManager singleton and the
 * ThemeInfo objects it hands out.
 */
public class ThemeLoader
{
    /**
     * Mutates and returns the shared ThemeInfo for the package rather than a new object. If the
     * lookup yields null, the dereference at thInfo.kind throws, the outer catch logs it, and the
     * result is null.
     */
    public static ThemeInfo loadTheme(String themePkgName, File file,
        boolean needPlatformIcons)
    {
        try
        {
            ResourceManager rm = ResourceManager.getInstance();
            ThemeInfo thInfo = rm.getThemeByPackage(themePkgName);
            thInfo.kind = "sd";
            thInfo.sourceType = 3;

            // Any exception from here on, for example a null file at getAbsolutePath, swaps the
            // result for the system theme, but the package's ThemeInfo keeps the kind and
            // sourceType already written above.
            try
            {
                thInfo.path = file.getAbsolutePath();

                // Derive the theme name from the file name when none is set
                if (StringUtils.isEmpty(thInfo.name))
                {
                    int suffixIndex = thInfo.path.lastIndexOf(".");
                    int firstSlash = thInfo.path.lastIndexOf("/");
                    // Only a dot after the last slash counts as a suffix. For
                    // "/sdcard/themes/ocean.zip", firstSlash is 14 and suffixIndex is 20, so the
                    // name is substring(15, 20), "ocean". A path with no dot gives suffixIndex -1
                    // and the name stays empty.
                    if (firstSlash < suffixIndex)
                    {
                        thInfo.name = thInfo.path.substring(firstSlash + 1, suffixIndex);
                    }
                }

                // Without platform icons the archive is never opened and previews is left as it
                // was.
                if (!needPlatformIcons)
                {
                    return thInfo;
                }

                // Capacity 1 because at most the single preview entry below is added.
                thInfo.previews = new ArrayList<Bitmap>(1);
                ZipFile theme = null;
                InputStream in = null;
                try
                {
                    // A missing or non-zip file throws here. The error is only logged and the
                    // ThemeInfo is still returned, with an empty previews list.
                    theme = new ZipFile(thInfo.path);
                    in = openEntryStream(theme, "themepreview.jpg");
                    if (in != null)
                    {
                        // decodeStream yields null for data it cannot decode, which leaves the
                        // list empty instead of holding a null.
                        Bitmap bitMap = BitmapFactory.decodeStream(in, null, null);
                        if (bitMap != null)
                        {
                            thInfo.previews.add(bitMap);
                        }
                    }
                }
                catch (ZipException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    // Also absorbs unchecked failures from opening or decoding, so they do not
                    // reach the outer handler and replace the theme with the system theme.
                    e.printStackTrace();
                }
                finally
                {
                    // Close failures fall through to the system theme below
                    if (in != null)
                    {
                        in.close();
                    }
                    if (theme != null)
                    {
                        theme.close();
                    }
                }
                return thInfo;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                thInfo = ResourceManager.getInstance().getSystemTheme();
                return thInfo;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads whatever theme ResourceManager marks current at call time, so results change after a
     * theme switch.
     */
    public static XmlReader.Element loadConfig(String path)
    {
        ThemeInfo theme = ResourceManager.getInstance().getCurrentTheme();
        return loadConfigFromTheme(theme, path);

    }

    public static XmlReader.Element loadIconConfig(String path)
    {
        ThemeInfo theme = ResourceManager.getInstance().getCurrentTheme();
        return loadIconConfigFromTheme(theme, path);
    }

    /**
     * For zip kinds, looks up resolution prefix + configName and then configName alone inside the
     * archive. Asset kinds use the same two names under basePath. If the theme yields nothing, the
     * bare configName is tried through UIFileUtils. A parse exception skips the remaining steps,
     * and the method returns null.
     */
    public static XmlReader.Element loadConfigFromTheme(ThemeInfo theme,
        String configName)
    {
        XmlReader.Element config = null;
        XmlReader reader = null;
        ZipFile zFile = null;
        InputStream in = null;
        String decodeFileName = null;
        // The prefix is concatenated directly onto names with no separator added, so it must carry
        // its own.
        String resolutionPreFix = ResourceManager.getInstance().getResolution();

        try
        {
            reader = new XmlReader();

            FileHandle file = null;
            UIFileUtils mFileUtil = null;
            // A null theme throws here. The catch below logs it, and the method returns null
            // without reaching the outside-theme fallback.
            if (theme.kind.equals("sd")
                || theme.kind.equals("icon_sd"))
            {
                if (configName != null)
                {
                    decodeFileName = configName;
                    decodeFileName = resolutionPreFix + decodeFileName;
                    // Early returns below still run the finally block, which closes this archive.
                    // This is harmless because parse has already built the element tree from the
                    // stream.
                    zFile = new ZipFile(theme.path);
                    in = openEntryStream(zFile, decodeFileName);
                    // With an empty prefix the first lookup already used the bare name, so the
                    // retry is skipped.
                    if (in == null && !resolutionPreFix.equals(""))
                    {
                        decodeFileName = configName;
                        in = openEntryStream(zFile, decodeFileName);
                    }
                    if (in != null)
                    {
                        config = reader.parse(in);
                        if (config != null)
                        {
                            return config;
                        }
                    }
                }
            }
            else if (theme.kind.equals("bird"))
            {
                // A "bird" theme ignores its own path and reads from the base theme's archive.
                // With no base theme, control drops to the fallback.
                ThemeInfo birds = ResourceManager.getInstance().getBaseTheme();
                if (birds != null && configName != null)
                {
                    decodeFileName = configName;
                    zFile = new ZipFile(birds.path);
                    decodeFileName = resolutionPreFix + decodeFileName;
                    in = openEntryStream(zFile, decodeFileName);
                    if (in == null && !resolutionPreFix.equals(""))
                    {
                        decodeFileName = configName;
                        in = openEntryStream(zFile, decodeFileName);
                    }
                    if (in != null)
                    {
                        config = reader.parse(in);
                        if (config != null)
                        {
                            return config;
                        }
                    }
                }
            }
            else if (theme.kind.equals("assets_themes")
                || theme.kind.equals("icon_assets_themes"))
            {
                mFileUtil = UIFileUtils.getInstance();
                // Asset paths are plain string joins: basePath + prefix + configName.
                file = mFileUtil.getFile(theme.basePath + resolutionPreFix
                    + configName);
                if ((file == null || !file.exists()) && !resolutionPreFix.equals(""))
                {
                    file = mFileUtil.getFile(theme.basePath + configName);
                }
                if (file != null)
                {
                    if (file.exists())
                    {
                        config = reader.parse(file);
                        if (config != null)
                        {
                            return config;
                        }
                    }
                }
            }

            // Fall back to the config file outside the theme
            if (config == null)
            {
                // mFileUtil is only set in the asset branch, so the other kinds obtain it here.
                if (mFileUtil == null)
                {
                    mFileUtil = UIFileUtils.getInstance();
                }
                // The outside-theme fallback uses the bare configName, with no resolution prefix.
                file = mFileUtil.getFile(configName);
                if (file != null)
                {
                    if (file.exists())
                    {
                        config = reader.parse(file);
                    }
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (zFile != null)
            {
                try
                {
                    zFile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return config;
    }

    /**
     * Unlike loadConfigFromTheme, a null theme is tolerated and goes straight to the fallback. Zip
     * kinds try "icon/" + prefix + name, "icon/" + name, the bare name, "icon/" +
     * pickResolution(prefix) + name, and finally "icon_config.xml" when the name is "config.xml".
     * The first entry found is parsed.
     */
    public static XmlReader.Element loadIconConfigFromTheme(
        ThemeInfo theme, String configName)
    {
        XmlReader.Element config = null;
        XmlReader reader = null;
        ZipFile zFile = null;
        InputStream in = null;
        String decodeFileName = null;
        String resolutionPreFix = ResourceManager.getInstance().getResolution();

        try
        {
            reader = new XmlReader();
            // Obtained up front because the fallback at the end always needs it, whichever branch
            // ran.
            UIFileUtils mFileUtil = UIFileUtils.getInstance();

            FileHandle file = null;
            if (theme != null
                && (theme.kind.equals("sd") || theme.kind.equals("icon_sd")))
            {
                if (configName != null)
                {
                    decodeFileName = "icon/" + resolutionPreFix + configName;
                    zFile = new ZipFile(theme.path);
                    in = openEntryStream(zFile, decodeFileName);
                    if (in == null && !resolutionPreFix.equals(""))
                    {
                        decodeFileName = "icon/" + configName;
                        in = openEntryStream(zFile, decodeFileName);
                    }
                    if (in == null)
                    {
                        decodeFileName = configName;
                        in = openEntryStream(zFile, decodeFileName);
                    }
                    if (in == null)
                    {
                        // Last resolution attempt uses the prefix that
                        // ResourceManager.pickResolution derives from the current one, still under
                        // "icon/".
                        decodeFileName = ResourceManager.getInstance().pickResolution(resolutionPreFix)
                            + configName;
                        decodeFileName = "icon/" + decodeFileName;
                        in = openEntryStream(zFile, decodeFileName);
                    }
                    if (in == null)
                    {
                        // configName is known to be non-null here because of the check at the top
                        // of the branch.
                        if (configName.equals("config.xml"))
                        {
                            decodeFileName = "icon_config.xml";
                            in = openEntryStream(zFile, decodeFileName);
                        }
                    }
                    if (in != null)
                    {
                        config = reader.parse(in);
                        if (config != null)
                        {
                            return config;
                        }
                    }
                }
            }
            else if (theme != null && theme.kind.equals("bird"))
            {
                // As in loadConfigFromTheme, a "bird" theme is served from the base theme's
                // archive and goes through the same five-step lookup.
                ThemeInfo birds = ResourceManager.getInstance().getBaseTheme();
                if (birds != null && configName != null)
                {
                    zFile = new ZipFile(birds.path);
                    decodeFileName = "icon/" + resolutionPreFix + configName;
                    in = openEntryStream(zFile, decodeFileName);
                    if (in == null && !resolutionPreFix.equals(""))
                    {
                        decodeFileName = "icon/" + configName;
                        in = openEntryStream(zFile, decodeFileName);
                    }
                    if (in == null)
                    {
                        decodeFileName = configName;
                        in = openEntryStream(zFile, decodeFileName);
                    }
                    if (in == null)
                    {
                        decodeFileName = ResourceManager.getInstance().pickResolution(resolutionPreFix)
                            + configName;
                        decodeFileName = "icon/" + decodeFileName;
                        in = openEntryStream(zFile, decodeFileName);
                    }
                    if (in == null)
                    {
                        if (configName.equals("config.xml"))
                        {
                            decodeFileName = "icon_config.xml";
                            in = openEntryStream(zFile, decodeFileName);
                        }
                    }
                    if (in != null)
                    {
                        config = reader.parse(in);
                        if (config != null)
                        {
                            return config;
                        }
                    }
                }
            }
            else if (theme != null && (theme.kind.equals("assets_themes")
                || theme.kind.equals("icon_assets_themes")))
            {
                // Asset themes follow the same order as the zip kinds under basePath, except for
                // the "icon_config.xml" alias, which is not tried here.
                decodeFileName = "icon/" + resolutionPreFix + configName;
                file = mFileUtil.getFile(theme.basePath + decodeFileName);
                if ((file == null || !file.exists()) && !resolutionPreFix.equals(""))
                {
                    decodeFileName = "icon/" + configName;
                    file = mFileUtil.getFile(theme.basePath + decodeFileName);
                }
                if (file == null || !file.exists())
                {
                    decodeFileName = configName;
                    file = mFileUtil.getFile(theme.basePath + decodeFileName);
                }
                if (file == null || !file.exists())
                {
                    decodeFileName = ResourceManager.getInstance().pickResolution(resolutionPreFix)
                        + configName;
                    decodeFileName = "icon/" + decodeFileName;
                    file = mFileUtil.getFile(theme.basePath + decodeFileName);
                }
                if (file != null)
                {
                    if (file.exists())
                    {
                        config = reader.parse(file);
                        if (config != null)
                        {
                            return config;
                        }
                    }
                }
            }

            // Fall back to the icon config outside the theme
            if (config == null)
            {
                // The outside-theme fallback only tries "icon/" + prefix + name and "icon/" +
                // name, without the pickResolution step or the "icon_config.xml" alias.
                decodeFileName = "icon/" + resolutionPreFix + configName;
                file = mFileUtil.getFile(decodeFileName);
                if ((file == null || !file.exists()) && !resolutionPreFix.equals(""))
                {
                    decodeFileName = "icon/" + configName;
                    file = mFileUtil.getFile(decodeFileName);
                }
                if (file != null)
                {
                    if (file.exists())
                    {
                        config = reader.parse(file);
                        if (config != null)
                            return config;
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Only IOException is caught here, so unchecked exceptions, such as one thrown by
            // parse, reach the caller after the finally block closes the stream and archive.
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (zFile != null)
            {
                try
                {
                    zFile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return config;
    }

    /**
     * True only for an existing entry that is not a directory, and zero-length entries count.
     * Nothing is opened.
     */
    public static boolean hasEntryFile(ZipFile zFile, String entryName)
    {
        boolean hasFile = false;
        ZipEntry entry = zFile.getEntry(entryName);
        if (entry != null && !entry.isDirectory())
        {
            hasFile = true;
        }

        return hasFile;
    }

    /**
     * Like openEntryStream, but also rejects entries whose size is 0 or unknown, because getSize
     * returns -1 when the size is not recorded. Returns null on any rejection or open failure. The
     * caller closes the stream and must keep zFile open while reading it.
     */
    public static InputStream openNonEmptyEntry(
        ZipFile zFile, String entryName)
    {

        InputStream in = null;
        ZipEntry entry = zFile.getEntry(entryName);
        if (entry != null && !entry.isDirectory() && (int) entry.getSize() > 0)
        {
            try
            {
                in = zFile.getInputStream(entry);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return in;
    }

    /**
     * Returns null for a missing or directory entry or when opening fails, logging only the last
     * case. Closing zFile also closes streams obtained from it, so zFile must stay open until the
     * caller has read this stream.
     */
    public static InputStream openEntryStream(
        ZipFile zFile, String entryName)
    {
        InputStream in = null;
        ZipEntry entry = zFile.getEntry(entryName);

        if (entry != null && !entry.isDirectory())
        {
            try
            {
                in = zFile.getInputStream(entry);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return in;
    }

    /**
     * Reads the whole entry into memory in 8192-byte chunks and returns a zero-length array for an
     * empty entry. Returns null for a missing or directory entry or a read error. The caller still
     * owns zFile and must close it.
     */
    public static byte[] readEntryBytes(
        ZipFile zFile, String entryName)
    {
        InputStream in = null;
        ZipEntry entry = zFile.getEntry(entryName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            if (entry != null && !entry.isDirectory())
            {
                in = zFile.getInputStream(entry);
                byte b[] = new byte[8192];
                int c;
                while ((c = in.read(b, 0, b.length)) != -1)
                {
                    out.write(b, 0, c);
                }
                out.flush();
                // The array is built before the finally block runs, so closing the streams there
                // does not affect the returned bytes.
                return out.toByteArray();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Opens the archive by path only for this check and always closes it. Returns false when the
     * file is missing, unreadable or not a zip. ZipEntry.isDirectory relies on a trailing "/" in
     * the entry name, so callers must pass directory names with that slash.
     */
    public static boolean isZipDirectory(
        String zipfile, String entryname)
    {
        boolean result = false;
        File f = new File(zipfile);
        if (f.exists())
        {
            ZipFile zf = null;
            try
            {
                zf = new ZipFile(f);
                ZipEntry ze = zf.getEntry(entryname);
                if (ze != null && ze.isDirectory())
                    result = true;
            }
            catch (ZipException ze)
            {
                ze.printStackTrace();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
            finally
            {
                if (zf != null)
                    try
                    {
                        zf.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
            }
        }
        return result;
    }
}

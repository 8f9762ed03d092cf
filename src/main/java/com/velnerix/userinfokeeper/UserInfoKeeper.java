/*
 * Keeps one user record in step across an encrypted file on shared external storage, an older
 * plain file beside it, and encrypted and plain copies in the app's private folder.
 * getUserInfoFromSD reads the shared encrypted file, then the shared plain one, then the private
 * copies, and writes what it found back to the places that lack it on background threads. Every
 * read and write passes through two synchronized methods that also take a non-blocking file lock,
 * so a file busy in another process is skipped rather than waited for. A background cleanup then
 * removes plain files once no other client still needs them.
 */
package com.velnerix.userinfokeeper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class UserInfoKeeper {
    /**
     * Gates every log call; when on, messages include the record JSON before encoding and after
     * decoding.
     */
    public static boolean sDebug = false;
    private static final String TAG = UserInfoKeeper.class.getSimpleName();

    /**
     * Returns null only when the class cannot be instantiated: if no file yields a record,
     * getUserInfoFromInternal hands back a new empty instance. The write-backs run on their own
     * threads, so the record returns before they finish.
     */
    public static <T extends IUserInfo> T getUserInfoFromSD(Context context, Class<T> userinfoclass) {
        T userInfo;
        File userFileSDEncode = getUserFileSDEncode(false);
        // When the shared encrypted file exists the shared plain one is never read, even if
        // decryption fails; control then falls to the private copies.
        if (userFileSDEncode != null && userFileSDEncode.exists()) {
            userInfo = getUserInfoFromFile(userinfoclass, userFileSDEncode, true);
            if (userInfo != null) {
                copyUserInfo2Internal(context, userFileSDEncode, userInfo);
            }
        } else {
            File userFileSD = getUserFileSD(false);
            userInfo = getUserInfoFromFile(userinfoclass, userFileSD, false);
            if (userInfo != null) {
                // A record found only in plain form is migrated: the shared encrypted file is
                // written and, for non-SDK clients, the private encrypted copy too.
                saveUserInfoToSD(context, userInfo, false);
            }
        }
        if (userInfo == null) {
            userInfo = getUserInfoFromInternal(userinfoclass, context);
            // The shared file is written from the private data only when it is absent, so an
            // existing but unreadable shared file is left alone. The record here may be the new
            // empty instance, which is then saved as well.
            if (userInfo != null && (userFileSDEncode == null || !userFileSDEncode.exists())) {
                saveUserInfoToSD(context, userInfo, true);
            }
        }
        // Runs even for a null record, which clearUncodeFile treats like SDK and skips.
        clearUncodeFile(context, userInfo);
        return userInfo;
    }

    /**
     * Removes plain record files in the background for non-SDK clients. The private plain file is
     * always deleted. The shared one goes at once if the other client's package is absent;
     * otherwise only when that client's marker file exists, and that marker is deleted with it. If
     * not, this client writes its own marker and leaves the shared file for the other client.
     */
    private static void clearUncodeFile(final Context context, final IUserInfo userInfo) {
        if (userInfo == null || userInfo.getClient() == ClientEnum.SDK) {
            log("clearUncodeFile->SDK");
        } else {
            log("clearUncodeFile->" + userInfo.getClient());
            new Thread() {
                @Override
                public void run() {
                    try {
                        File userFileInternal = getUserFileInternal(context, false);
                        if (userFileInternal != null && userFileInternal.exists()) {
                            log("clearUncodeFile, userFileInternal.delete");
                            userFileInternal.delete();
                        }
                        File userFileSD = getUserFileSD(false);
                        if (userFileSD != null && userFileSD.exists()) {
                            String otherPackageName;
                            String otherClientName;
                            switch (userInfo.getClient()) {
                                case YouPlay:
                                    otherPackageName = Constants.ASSISTANT_PACKAGE;
                                    otherClientName = ClientEnum.Assistant.name();
                                    break;
                                case Assistant:
                                    otherPackageName = Constants.YOUPLAY_PACKAGE;
                                    otherClientName = ClientEnum.YouPlay.name();
                                    break;
                                default:
                                    // Any other client value leaves the shared plain file in
                                    // place.
                                    return;
                            }
                            boolean exist = Utils.checkApkExist(context, otherPackageName);
                            if (!exist) {
                                userFileSD.delete();
                                log("clearUncodeFile, userFileSD.delete");
                            } else {
                                // Each client leaves a marker file; the plain file goes once the other client has seen it too
                                String clientPath = Constants.DATA_PATH + "." + otherClientName;
                                File clientFile = getUserFileSD(false, clientPath);
                                if (clientFile != null && clientFile.exists()) {
                                    userFileSD.delete();
                                    clientFile.delete();
                                    log("clearUncodeFile, userFileSD.delete, clientFile.delete");
                                } else {
                                    String thisClientPath = Constants.DATA_PATH + "." + userInfo.getClient().name();
                                    // Passing true creates an empty marker file, making the data
                                    // folder first if needed.
                                    getUserFileSD(true, thisClientPath);
                                    log("clearUncodeFile, create->" + thisClientPath);
                                }
                            }
                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Writes the private encrypted copy in the background when it is missing or older than the
     * shared file by more than 100 ms. For example, shared at 5000 ms and private at 4950 gives 50
     * and no write; private at 4800 gives 200 and a write.
     */
    private static void copyUserInfo2Internal(final Context context, final File userFileSD, final IUserInfo userInfo) {
        if (userInfo != null && userInfo.getClient() != ClientEnum.SDK) {
            new Thread() {
                @Override
                public void run() {
                    boolean save = false;
                    File userFileInternal = getUserFileInternalEncode(context, false);
                    if (userFileInternal == null || !userFileInternal.exists()) {
                        save = true;
                    }
                    if (!save) {
                        long lastModified2 = userFileSD.lastModified();
                        long lastModified = userFileInternal.lastModified();
                        if (lastModified2 - lastModified > 100) {
                            save = true;
                        }
                    }
                    if (save) {
                        saveUserInfoToInternal(context, userInfo);
                    }
                }
            }.start();
        }
    }

    /**
     * Prefers the private encrypted copy and reads the private plain file only when the encrypted
     * one is absent. With neither readable it falls back to a new empty instance, or null if the
     * class has no usable no-argument constructor.
     */
    private static <T extends IUserInfo> T getUserInfoFromInternal(Class<T> userinfoclass, Context context) {
        T userInfo = null;
        File userFileInternalEncode = getUserFileInternalEncode(context, false);
        if (userFileInternalEncode != null && userFileInternalEncode.exists()) {
            userInfo = getUserInfoFromFile(userinfoclass, userFileInternalEncode, true);
        } else {
            File userFileInternal = getUserFileInternal(context, false);
            userInfo = getUserInfoFromFile(userinfoclass, userFileInternal, false);
        }
        if (userInfo == null) {
            try {
                userInfo = userinfoclass.newInstance();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    /**
     * Returns at once. With onlySDCard set only the shared encrypted file is written; otherwise
     * the private encrypted copy follows on the same thread, for non-SDK clients.
     */
    public static void saveUserInfoToSD(final Context context, final IUserInfo userInfo, final boolean onlySDCard) {
        new Thread() {
            public void run() {
                // Passing true makes the folder and empty file first, since opening in rw mode
                // fails when the folder is missing.
                File userFileSDEncode = getUserFileSDEncode(true);
                saveUserInfoToFile(userInfo, userFileSDEncode, true);
                if (!onlySDCard) {
                    saveUserInfoToInternal(context, userInfo);
                }
            }
        }.start();
    }

    private static void saveUserInfoToInternal(Context context, IUserInfo userInfo) {
        if (userInfo != null && userInfo.getClient() != ClientEnum.SDK) {
            File userFileInternalEncode = getUserFileInternalEncode(context, true);
            saveUserInfoToFile(userInfo, userFileInternalEncode, true);
        }
    }

    // A file lock doesn't keep this process's own threads apart (a second lock throws), so they take turns here
    private static synchronized void saveUserInfoToFile(IUserInfo userInfo, File userinfofile, boolean encode) {
        if (userinfofile != null) {
            RandomAccessFile raf = null;
            FileChannel fc = null;
            FileLock fileLock = null;
            try {
                // toJson may read the saved record, so it runs before this thread locks the file
                String userinfo = userInfo.toJson();
                raf = new RandomAccessFile(userinfofile, "rw");
                fc = raf.getChannel();
                // tryLock returns null at once when another process holds the lock; the write is
                // then dropped, not retried.
                fileLock = fc.tryLock();
                if (fileLock != null) {
                    log("before encode->" + userinfo);
                    if (encode) {
                        userinfo = DESUtil.encrypt(userinfo);
                    }
                    FileTool.string2File(userinfo, userinfofile);
                } else {
                    log("mm-->saveUserInfoToSD file locked");
                }
            } catch (Exception e) {
                e.printStackTrace();
                log("mm-->saveUserInfoToSD e:", e);
            } finally {
                try {
                    if (fileLock != null)
                        fileLock.release();
                    if (fc != null)
                        fc.close();
                    if (raf != null)
                        raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, locked by another process, fails to decrypt, or fails
     * to parse; callers take null as the cue to try the next source. Opening in rw mode means even
     * a read needs write access to the file.
     */
    private static synchronized <T extends IUserInfo> T getUserInfoFromFile(Class<T> userinfoclass, File userinfofile, boolean decode) {
        T userInfo = null;
        if (userinfofile != null && userinfofile.exists()) {
            RandomAccessFile raf = null;
            FileChannel fc = null;
            FileLock fileLock = null;
            try {
                raf = new RandomAccessFile(userinfofile, "rw");
                fc = raf.getChannel();
                fileLock = fc.tryLock();
                if (fileLock != null) {
                    String userinfo = FileTool.file2String(userinfofile, "UTF-8");
                    if (decode) {
                        userinfo = DESUtil.decrypt(userinfo);
                        log("after decode->" + userinfo);
                    }
                    // A throwaway instance exists only to call fromJson, whose result becomes the
                    // record.
                    userInfo = userinfoclass.newInstance().fromJson(userinfo);
                } else {
                    log("mm-->getUserInfoFromSD file locked");
                }

            } catch (Exception e) {
                log("mm-->getUserInfoFromSD e:", e);
            } finally {
                try {
                    if (fileLock != null)
                        fileLock.release();
                    if (fc != null)
                        fc.close();
                    if (raf != null)
                        raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return userInfo;
    }

    private static File getUserFileSDEncode(boolean createIfNot) {
        return getUserFileSD(createIfNot, Constants.USERINFO_PATH_ENCODE);
    }

    private static File getUserFileSD(boolean createIfNot) {
        return getUserFileSD(createIfNot, Constants.USERINFO_PATH);
    }

    /**
     * Returns a File object even when the path is absent or creation fails, and swallows every
     * error, so callers still check exists().
     */
    private static File getUserFileSD(boolean createIfNot, String path) {
        File userinfofile = null;
        try {
            userinfofile = new File(path);
            boolean exists = userinfofile.exists();
            if (!exists && createIfNot) {
                File userinfofileDir = new File(Constants.DATA_PATH);
                if (userinfofileDir.exists() && userinfofileDir.isDirectory()) {
                    userinfofile.createNewFile();
                } else {
                    // A plain file sitting where the folder should be is deleted so mkdirs can
                    // make the folder.
                    if (userinfofileDir.exists() && !userinfofileDir.isDirectory()) {
                        userinfofileDir.delete();
                    }
                    if (userinfofileDir.mkdirs())
                        userinfofile.createNewFile();
                }
            }
        } catch (Throwable e) {
        }
        return userinfofile;
    }

    private static File getUserFileInternalEncode(Context context, boolean createIfNot) {
        return getUserFileInternal(context, createIfNot, Constants.USERINFO_NAME_ENCODE);
    }

    private static File getUserFileInternal(Context context, boolean createIfNot) {
        return getUserFileInternal(context, createIfNot, Constants.USERINFO_NAME);
    }

    /**
     * Same contract for the app's private folder, which getDir creates under the app's data
     * directory when it is missing.
     */
    private static File getUserFileInternal(Context context, boolean createIfNot, String name) {
        File userinfofile = null;
        try {
            File userinfofileDir = context.getApplicationContext().getDir(Constants.USERINFO_DIR_INT, Context.MODE_PRIVATE);
            if (userinfofileDir.exists() && !userinfofileDir.isDirectory()) {
                userinfofileDir.delete();
            }
            if (!userinfofileDir.exists()) {
                userinfofileDir.mkdirs();
            }
            userinfofile = new File(userinfofileDir, name);
            if (!userinfofile.exists() && createIfNot) {
                userinfofile.createNewFile();
            }
        } catch (Throwable e) {
        }
        return userinfofile;
    }

    private static void log(String msg) {
        if (sDebug) {
            Log.e(TAG, msg);
        }
    }

    private static void log(String msg, Throwable tr) {
        if (sDebug) {
            Log.e(TAG, msg, tr);
        }
    }

    private static void log(Throwable tr) {
        log(tr.getMessage(), tr);
    }
}

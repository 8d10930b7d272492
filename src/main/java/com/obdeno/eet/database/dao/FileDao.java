/*
 * Keeps file records and their files on disk in step, each row owning the file that getFile
 * resolves for it under the given Context. Create copies the source file first and stores the row
 * after, update writes the row and then replaces the file, and delete removes the file before the
 * row. Callers should use these Context-taking overloads rather than the inherited ones, which
 * touch only the database.
 */
package com.obdeno.eet.database.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.obdeno.eet.database.DbHelper;
import com.obdeno.eet.models.FileModel;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;

public class FileDao extends BaseDao<FileModel> {

    public FileDao(DbHelper dbHelper) throws SQLException {
        super(dbHelper);
    }

    @Override
    protected Dao<FileModel, String> getDao(OrmLiteSqliteOpenHelper dbHelper) throws SQLException {
        return dbHelper.getDao(FileModel.class);
    }

    /**
     * Refuses to overwrite. If the target file already exists, an exception is thrown instead of
     * copying. The row is stored only once the file has been copied.
     */
    public void create(Context context, FileModel fileModel, File file) throws Exception {
        // onCreate is also called again inside super.create, so it runs twice on this path.
        fileModel.onCreate();
        final File modelFile = fileModel.getFile(context);
        if (modelFile.exists()) {
            throw new Exception("File already exists!");
        }
        FileUtils.copyFile(file, modelFile);
        super.create(fileModel);
    }

    /**
     * The row is updated before the file is touched, so a failing copy leaves the new row beside a
     * deleted or old file.
     */
    public void update(Context context, FileModel fileModel, File file) throws Exception {
        super.update(fileModel);
        final File modelFile = fileModel.getFile(context);
        // The old file is removed first, so the copy always writes a fresh target.
        if (modelFile.exists()) {
            modelFile.delete();
        }
        FileUtils.copyFile(file, modelFile);
    }

    /**
     * If the file is missing the row is still deleted; the return value of File.delete is not
     * checked.
     */
    public void delete(Context context, FileModel fileModel) throws SQLException, IOException {
        final File modelFile = fileModel.getFile(context);
        if (modelFile.exists()) {
            modelFile.delete();
        }
        super.delete(fileModel);
    }
}

/*
 * Opens the app's SQLite database, which is filled from a prebuilt copy shipped in the assets, and
 * serves cached DAOs for it. The SQLite callbacks onCreate and onUpgrade only set flags.
 * initializeDataBase forces the database open and then acts on whichever flag was set. On creation
 * it builds the tables and overwrites the file with the asset copy. On upgrade it backs up the
 * current file and overwrites it with the asset copy. It then carries score rows and question
 * display counts over from the backup before deleting it.
 */
package at.bs.geo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import at.bs.geo.util.Constants;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * These are defaults. The constructor replaces DB_PATH and OLD_DB_PATH with the context's own
	 * database paths, and because the fields are static every instance overwrites them.
	 */
	private static String DB_DIR = "/data/data/at.bs.geo/databases/";
    private static String DB_NAME = "geo.quiz.db";
    private static String DB_PATH = DB_DIR + DB_NAME;
    private static String OLD_DB_PATH = DB_DIR + "old_" + DB_NAME;

    /**
     * When the version of an existing database differs from this number, opening it calls
     * onUpgrade, which sets the upgrade path running on the next initializeDataBase.
     */
    private static final int DATABASE_VERSION = 2;
    
    /**
     * Set to true inside getWritableDatabase by onCreate or onUpgrade, and read afterwards by
     * initializeDataBase.
     */
    private boolean createDatabase = false;
    private boolean upgradeDatabase = false;
    
    private Context mContext;
    
    private Dao<ScoreEntry, Integer> highScoreDao;
    private Dao<Category, Integer> categoryDao;
    private Dao<Question, Integer> questionDao;
    
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		
		mContext = context;
		
		DB_PATH = mContext.getDatabasePath(DB_NAME).getAbsolutePath();
		OLD_DB_PATH = mContext.getDatabasePath("old_" + DB_NAME).getAbsolutePath();
	}
	
	/**
	* Creates an empty database on the system and rewrites it with the original database from assets.
	* 
	* @throws SQLException
	*/
	public boolean initializeDataBase() throws SQLException {
		// force creating / upgrading of database
    	this.getWritableDatabase();
    	// Returns true when the database was just created or upgraded, and false when it already
    	// matched. Tables are created before the asset file is copied over them.
    	if (createDatabase) {
    		TableUtils.createTable(getConnectionSource(), Category.class);
    		TableUtils.createTable(getConnectionSource(), Question.class);
    		TableUtils.createTable(getConnectionSource(), Answer.class);
    		TableUtils.createTable(getConnectionSource(), ScoreEntry.class);
    		
    		try {
    			copyDataBase();
    			return true;
    		} catch (IOException ex) {
            	// The IOException is rethrown as an Error, so callers that catch only exceptions
            	// will not stop it.
            	throw new Error("Error copying database");
	    	}
    	} else if (upgradeDatabase) {
    		try {
	    		// backup database
	    		FileHelper.copyFile(DB_PATH, OLD_DB_PATH);
	    		
	    		copyDataBase();
	    		
	    		// Both files are opened directly by path, because copyDataBase has already closed
	    		// the helper's own connection.
	    		SQLiteDatabase old = SQLiteDatabase.openDatabase(OLD_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
	    		SQLiteDatabase current = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
	    		
	    		// insert the existing highscore entries into the new database
	    		updateScoreEntries(old, current);
	    		
	    		// update the displayCount
	    		updateQuestionDisplayCount(old, current);
	    		
	    		// close the databases
	    		old.close();
	    		current.close();
	    		
	    		// delete the copy of the old database
	    		boolean deleted = new File(OLD_DB_PATH).delete();
	    		// Logs whether the backup file was removed. The return value is not used
	    		// otherwise.
	    		Log.i(Constants.LOG_NAME, "Old db file deleted on db update: " + deleted);
    		} catch (IOException ex) {
    			throw new Error("Error copying database");
    		}
    		return true;
    	}
    	return false;
	}
	
	/**
	 * Reads old columns by position: 0 scoremode, 1 date, 2 name and 4 score, skipping index 3. No
	 * id is put, so the destination assigns each copied row its own. This relies on the old
	 * table's column order.
	 */
	private void updateScoreEntries(SQLiteDatabase source, SQLiteDatabase dest) {
		Cursor cursor = source.query("scoreentry", null, null, null, null, null, null);
		// On an empty table nothing is inserted, and the cursor is still closed below.
		if (cursor.getCount() > 0) {
			// go to first element
			if(cursor.moveToFirst()) {
				do {
					ContentValues cv = new ContentValues();
					cv.put("scoremode", cursor.getInt(0));
					cv.put("date", cursor.getString(1));
					cv.put("name", cursor.getString(2));
					cv.put("score", cursor.getInt(4));
					
					dest.insert("scoreentry", null, cv);
				} while(cursor.moveToNext());
			}
		}
		cursor.close();
		Log.i(Constants.LOG_NAME, "Upgraded ScoreEntries");
	}
	
	/**
	 * Copies displayCount only for questions shown at least once, matched by id. For example, old
	 * row id 42 with count 3 becomes an update of question 42 setting displayCount to 3. Ids
	 * missing from the new file update no rows.
	 */
	private void updateQuestionDisplayCount(SQLiteDatabase source, SQLiteDatabase dest) {
		Cursor cursor = source.query("question", new String[] {"id", "displayCount"}, "displayCount > 0", null, null, null, null);
		if (cursor.getCount() > 0) {
			// go to first element
			if(cursor.moveToFirst()) {
				do {
					ContentValues cv = new ContentValues();
					int itemId = cursor.getInt(0);
					cv.put("displayCount", cursor.getString(1));
					
					dest.update("question", cv, "id = " + String.valueOf(itemId), null);
				} while(cursor.moveToNext());
			}
		}
		cursor.close();
		Log.i(Constants.LOG_NAME, "Upgraded ScoreEntries");
	}
	
	/**
	* Copies your database from your local assets-folder to the just created
	* empty database in the system folder, from where it can be accessed and
	* handled. This is done by transferring bytestream.
	* 
	* @throws IOException
	*/
	private void copyDataBase() throws IOException {
		// close database
		this.close();
		
		// The helper was closed first, so no open connection holds the file while it is
		// overwritten. It is then reopened and closed straight away.
		FileHelper.copyFile(mContext.getAssets().open(DB_NAME), new FileOutputStream(DB_PATH));
		
		// force database-creation
		SQLiteDatabase database = this.getWritableDatabase();
		database.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Only records the event. Tables and data are set up later by initializeDataBase.
		createDatabase = true;
	}
	
	@Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		upgradeDatabase = true;
	}
	
	@Override
	public void onOpen(SQLiteDatabase database) {
		super.onOpen(database);
	}
	
	/**
	 * Each DAO is created on first request and reused from its field afterwards.
	 */
	public Dao<Category, Integer> getCategoryDao() throws SQLException {
		if (categoryDao == null) {
			categoryDao = getDao(Category.class);
		}
		return categoryDao;
	}
	
	public Dao<Question, Integer> getQuestionDao() throws SQLException {
		if (questionDao == null) {
			questionDao = getDao(Question.class);
		}
		return questionDao;
	}
	
	/**
	 * Builds a COUNT query on category_id, runs it raw and parses the first column of the first
	 * row. For example, 25 matching questions yield the row ["25"] and a result of 25. On
	 * SQLException the method returns 0.
	 */
	public long getQuestionCount(Category category) {
		long count = 0;
		
		Dao<Question, Integer> dao;
		try {
			dao = getQuestionDao();
			QueryBuilder<Question, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("category_id", category.id);
			queryBuilder.setCountOf(true);
			String query = queryBuilder.prepareStatementString();
			
			GenericRawResults<String[]> results = dao.queryRaw(query);
			count = Long.parseLong(results.getResults().get(0)[0]);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		
		return count;
	}
	
	public Dao<ScoreEntry, Integer> getHighscoreDao() throws SQLException {
		if (highScoreDao == null) {
			highScoreDao = getDao(ScoreEntry.class);
		}
		return highScoreDao;
	}

}

/*
 * Lists the 15 highest scores from the local database and lets the user delete every score after a
 * yes/no confirmation. The list is reloaded each time the screen starts and again after a clear.
 * The clear button is enabled only while at least one score exists. Database access goes through
 * the ORMLite helper provided by the base list activity.
 */
package at.bs.geo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import at.bs.geo.R;
import at.bs.geo.data.DatabaseHelper;
import at.bs.geo.data.HighScoreAdapter;
import at.bs.geo.data.ScoreEntry;

import com.j256.ormlite.android.apptools.OrmLiteBaseListActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HighscoreActivity extends OrmLiteBaseListActivity<DatabaseHelper> {
    /**
     * Clear button, looked up in onCreate; Init depends on it, and Init first runs from onStart,
     * after onCreate.
     */
    private LinearLayout mBtnClearHighscore;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.highscore);

        mBtnClearHighscore = (LinearLayout)findViewById(R.id.btnClearHighscore);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the list every time the screen becomes
        // visible again.
        Init();
    }

    private void Init() {
        List<ScoreEntry> result = LoadScores();
        HighScoreAdapter adapter = new HighScoreAdapter(HighscoreActivity.this, R.layout.highscore_item, result);
        this.setListAdapter(adapter);

        // An empty result, for example right after a clear, disables the button so there is
        // nothing to confirm.
        if (result.size() > 0)
        {
            mBtnClearHighscore.setClickable(true);
            mBtnClearHighscore.setEnabled(true);
        }
        else
        {
            mBtnClearHighscore.setClickable(false);
            mBtnClearHighscore.setEnabled(false);
        }
    }

    private List<ScoreEntry> LoadScores()
    {
        try {
            Dao<ScoreEntry,Integer> dao = getHelper().getHighscoreDao();
            QueryBuilder<ScoreEntry, Integer> queryBuilder = dao.queryBuilder();
            // Sorted by the score column, highest first, then cut to 15 rows: with 20 stored
            // entries, the 5 lowest are not shown.
            queryBuilder.orderBy("score", false);
            queryBuilder.limit(15L);

            PreparedQuery<ScoreEntry> preparedQuery = queryBuilder.prepare();
            return dao.query(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // On a database error an empty list is returned, so the screen shows no scores and the
        // clear button is disabled.
        return new ArrayList<ScoreEntry>();
    }

    public void OnClearHighscoreClick(View view) {
        LayoutInflater li = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates the dialog body; the Yes button clears the scores and reloads the list, while
        // No simply closes the dialog.
        View promptsView = li.inflate(R.layout.clear_highscore_dialog, (ViewGroup) findViewById(R.id.clearHighscoreDialogLayout));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle(R.string.clear_highscore_header);

        alertDialogBuilder
                .setPositiveButton(getString(R.string.dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                HighscoreActivity.this.ClearHighscore();
                                // Reloading after the delete empties the list and disables the
                                // clear button.
                                HighscoreActivity.this.Init();
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    private void ClearHighscore()
    {
        try {
            Dao dao = getHelper().getHighscoreDao();
            // Every row is read and then deleted as a collection; on failure the error is only
            // printed, and the following Init shows whatever rows are still stored.
            dao.delete(dao.queryForAll());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

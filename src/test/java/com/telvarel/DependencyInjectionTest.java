/*
 * Checks the application's Hilt graph and the Room database. The first test boots the real
 * application, starts ConnectionActivity with an origin extra and checks that the injected field
 * and the Hilt-provided view model carry that origin. The second runs under a plain Application,
 * writes a version 1 database file by hand, opens it through initRoomDatabase and checks that the
 * old row survives and that the DAO for activated features works at version 2. The await helper
 * lets Java call the DAOs' suspend functions by blocking until they return.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import androidx.lifecycle.ViewModelProvider;
import com.telvarel.account.controlledfeatures.ActivatedFeaturesDao;
import com.telvarel.account.controlledfeatures.ControlledFeatureRow;
import com.telvarel.common.data.TelvarelDatabase;
import com.telvarel.common.data.TelvarelDatabaseKt;
import com.telvarel.connection.presentation.ConnectionActivity;
import com.telvarel.connection.presentation.ConnectionActivityKt;
import com.telvarel.connection.presentation.ConnectionOrigin;
import com.telvarel.connection.presentation.ConnectionViewModel;
import com.telvarel.pois.search.PoiSearch;
import java.io.File;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The dependency graph the application builds, and the Room database its module opens. */
@RunWith(RobolectricTestRunner.class)
public class DependencyInjectionTest {

    @Test
    public void applicationComponentInjectsAnEntryPointActivityAndItsHiltViewModel() {
        TelvarelApplication application = (TelvarelApplication) RuntimeEnvironment.getApplication();
        // The component held by the application is the singleton component generated for
        // TelvarelApplication.
        assertTrue(application.generatedComponent() instanceof TelvarelApplication_HiltComponents.SingletonC);

        Intent intent = new Intent(application, ConnectionActivity.class)
                .putExtra(ConnectionActivityKt.ORIGIN, ConnectionOrigin.STORE);
        // create() alone is enough here: injection is checked right after the activity's creation.
        ConnectionActivity activity = Robolectric.buildActivity(ConnectionActivity.class, intent).create().get();

        assertNotNull(activity.getRemoteConfigHandler());
        // The activity's view model came from Hilt's factory: it is the one the activity told its origin.
        ConnectionViewModel viewModel = new ViewModelProvider(activity).get(ConnectionViewModel.class);
        assertEquals(ConnectionOrigin.STORE, viewModel.getOrigin());
    }

    @Test
    @Config(application = Application.class)
    public void databaseMigratesAVersion1FileAndOpensAtVersion2() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file sits at the path of the database named "telvarel-database", so initRoomDatabase
        // opens this file; the parent directory may not exist yet, hence mkdirs.
        File file = context.getDatabasePath("telvarel-database");
        file.getParentFile().mkdirs();
        SQLiteDatabase version1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        version1.execSQL("CREATE TABLE `poi_search_history` (`value` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`value`))");
        version1.execSQL("INSERT INTO poi_search_history VALUES (?, ?)", new Object[] {"Chamrousse", 1000L});
        // Version 1 is written into the file and it is closed before Room opens it, so Room
        // migrates from 1 instead of creating a new schema.
        version1.setVersion(1);
        version1.close();

        TelvarelDatabase database = TelvarelDatabaseKt.initRoomDatabase(context);
        ActivatedFeaturesDao dao = database.validProductDao();
        ControlledFeatureRow map = new ControlledFeatureRow("ign-france", "map", true, "2030-06-30", null);
        // The insert only succeeds if opening created the activated features table.
        await(continuation -> dao.insertAll(List.of(map), continuation));

        assertEquals(2, database.getOpenHelper().getReadableDatabase().getVersion());
        // The row written in version 1 reads back unchanged through the search history DAO.
        assertEquals(List.of(new PoiSearch("Chamrousse", 1000L)),
                await(continuation -> database.poiSearchHistoryDao().readAll(continuation)));
        assertEquals(List.of(map), await(continuation -> dao.readAll(continuation)));
        database.close();
    }

    /**
     * A suspend function reaches Java with a trailing Continuation and an Object result; the
     * lambda hands it runBlocking's continuation, and runBlocking waits until the call has
     * produced its value.
     */
    private static <T> T await(Function1<Continuation<? super T>, Object> suspendCall) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> suspendCall.invoke(continuation));
    }
}

/*
 * Calls UPsertBMIFormServiceWorker.doWork directly with hand-built WorkerParameters instead of
 * scheduling it through WorkManager. The measurement JSON goes in under the BMI_DATA input key,
 * and the user is picked through the mobileNumber preference set beforehand. The test then looks
 * up the record the worker saved in the server state.
 */
package org.welvoria.school.controller.service.bmiupsert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import com.google.gson.JsonObject;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.welvoria.school.SchoolServerFixture;
import org.welvoria.school.controller.MApp;
import org.welvoria.school.controller.core.MSharePk;
import org.welvoria.school.server.State;

/** The BMI worker saves a new measurement into the BMI form (1278) on the school server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MApp.class)
public class UPsertBMIFormServiceWorkerTest {
    /**
     * The fixture's server state, reached from Java through its INSTANCE and getter.
     */
    private final State state = SchoolServerFixture.INSTANCE.getServer().state;

    private ListenableWorker.Result run(String bmiJson) {
        // Positional arguments: a random work id, the input data, no tags, default runtime extras,
        // run attempt 0 and a single-thread executor; the remaining arguments are null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(),
                new Data.Builder().putString("BMI_DATA", bmiJson).build(), Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, null, null, null);
        // doWork runs on the test thread, so its Result is known as soon as it returns.
        return new UPsertBMIFormServiceWorker(MApp.Companion.applicationContext(), params).doWork();
    }

    @Test
    public void firstMeasurementIsSavedAsANewRecordOfTheUser() {
        MSharePk.INSTANCE.putString(MApp.Companion.applicationContext(), "mobileNumber", "09120000021");

        // Every value in the JSON is a string, including the numbers.
        ListenableWorker.Result result = run(
                "{\"weight\":\"81\",\"height\":\"180\",\"bmi\":\"25\",\"birthDate\":\"1370/01/01\",\"date\":\"1402/05/01\"}");

        assertEquals(ListenableWorker.Result.success(), result);
        // Scans all records for form 1278 whose Mobile field matches the signed-in user;
        // orElseThrow fails the test if there is none.
        JsonObject saved = state.records.values().stream()
                .filter(r -> r.get("formId").getAsInt() == 1278
                        && "09120000021".equals(r.getAsJsonObject("fields").get("Mobile").getAsString()))
                .findFirst().orElseThrow();
        JsonObject fields = saved.getAsJsonObject("fields");
        // Weight, BMI and BMIDate come from the input's weight, bmi and date; height and birthDate
        // are not checked.
        assertEquals("81", fields.get("Weight").getAsString());
        assertEquals("25", fields.get("BMI").getAsString());
        assertEquals("1402/05/01", fields.get("BMIDate").getAsString());
        // The saved record carries an owner entry.
        assertTrue(saved.has("owner"));
    }
}

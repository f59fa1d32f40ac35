package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class ProxyHelper {
    /** Re-evaluates every learned route and marks proxy winners as suppressed (policy revision 2). */
    public static void applyLearnedPolicy(SQLiteDatabase database) throws IOException {
        // All rows are read into memory and the cursor is closed before any UPDATE runs. The
        // writes therefore never happen while a query cursor over the same table is still open.
        ArrayList list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT domain, winner, rtt_direct, rtt_proxy, suppressed, prior_winner, policy_rev, net FROM learned",
                new String[0]);
        try {
            while (true) {
                boolean moveToNext = cursor.moveToNext();
                Integer rttProxy = null;
                if (!moveToNext) {
                    break;
                }
                String domain = cursor.getString(0);
                String winner = cursor.getString(1);
                // A NULL RTT stays null, so "not measured" is kept apart from a measured 0 ms.
                Integer rttDirect = cursor.isNull(2) ? null : Integer.valueOf(cursor.getInt(2));
                if (!cursor.isNull(3)) {
                    rttProxy = cursor.getInt(3);
                }
                Integer suppressed = cursor.getInt(4);
                String priorWinner = cursor.getString(5);
                // prior_winner is NOT NULL in the schema. A null still becomes "" so the isBlank
                // checks below see one form.
                if (priorWinner == null) {
                    priorWinner = "";
                }
                // Row layout is 0 domain, 1 winner, 2 rtt_direct, 3 rtt_proxy, 4 suppressed, 5
                // prior_winner, 6 policy_rev, 7 net. The casts below depend on this order.
                list.add(new Object[]{domain, winner, rttDirect, rttProxy, suppressed, priorWinner,
                        Integer.valueOf(cursor.getInt(6)), cursor.getString(7)});
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(cursor, e);
            }
        }
        cursor.close();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object[] row = (Object[]) iterator.next();
            String domain = (String) row[0];
            String winnerName = (String) row[1];
            RouteChoice choice = EnumParsers.parseChoice(winnerName);
            // Rows whose stored winner is not a known RouteChoice name are left untouched.
            if (choice == null) {
                continue;
            }
            String choiceName = choice.name();
            Locale locale = Locale.ROOT;
            // The winner is taken from the enum name in lower case (Locale.ROOT). Both current and
            // updated use this value, so the winner column itself is never rewritten by this pass.
            String winner = choiceName.toLowerCase(locale);
            boolean suppressed;
            if (((Integer) row[4]).intValue() != 0) {
                suppressed = true;
            } else {
                suppressed = false;
            }
            String priorWinner = (String) row[5];
            int policyRev = (Integer) row[6];
            LearnedRo current = new LearnedRo(winner, suppressed, priorWinner, policyRev);
            Integer rttDirect = (Integer) row[2];
            Integer rttProxy = (Integer) row[3];
            LearnedRo updated;
            // Rows already at revision 2 or higher and suppressed are skipped. So are revision-1
            // rows that are unsuppressed but have a prior winner. Every other row is decided
            // again.
            if ((policyRev < 2 || !suppressed) && (policyRev != 1 || suppressed || StringsKt.isBlank(priorWinner))) {
                boolean preferProxy;
                // A domain that fails validation is never suppressed.
                if (!DomainValidator.isExcludedDomain(domain)) {
                    preferProxy = false;
                } else {
                    int ordinal = choice.ordinal();
                    String decided;
                    // Ordinal 0 means direct and 1 means proxy. Ordinal 2 picks the faster
                    // measured path, and ordinal 3 gives no decision.
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    // If noWhenBranch returns, the whole pass stops here and the
                                    // remaining rows are not processed.
                                    ErrorReporter.noWhenBranch();
                                    return;
                                }
                                decided = null;
                            } else if (rttProxy != null && rttDirect != null && rttProxy.intValue() < rttDirect.intValue()) {
                                decided = "proxy";
                            } else if (rttDirect != null) {
                                decided = "direct";
                            } else if (rttProxy != null) {
                                decided = "proxy";
                            } else {
                                decided = null;
                            }
                        } else {
                            decided = "proxy";
                        }
                    } else {
                        decided = "direct";
                    }
                    preferProxy = Intrinsics.areEqual(decided, "proxy");
                }
                if (preferProxy) {
                    // An existing prior winner is kept. Otherwise the current winner is recorded
                    // before the row is marked suppressed at revision 2.
                    if (StringsKt.isBlank(priorWinner)) {
                        if (StringsKt.isBlank(winner)) {
                            priorWinner = choice.name().toLowerCase(locale);
                        } else {
                            priorWinner = winner;
                        }
                    }
                    updated = new LearnedRo(winner, true, priorWinner, 2);
                } else {
                    updated = current;
                }
            } else {
                updated = current;
            }
            // Only rows whose flags actually changed are written. The WHERE clause matches
            // (domain, net), the table's primary key.
            if (!updated.equals(current)) {
                Object[] args = new Object[5];
                args[0] = updated.suppressed ? 1 : 0;
                Integer rev = updated.policyRev;
                Object net = row[7];
                args[1] = updated.priorWinner;
                args[2] = rev;
                args[3] = domain;
                args[4] = net;
                database.execSQL("UPDATE learned SET suppressed=?, prior_winner=?, policy_rev=? WHERE domain=? AND net=?",
                        args);
            }
        }
    }

    /**
     * This is a process-wide singleton guarded by LearnedRouteDao.lock. Only the first call
     * creates the directory, opens the database, creates or migrates the table and applies the
     * learned policy. If any of these steps throws, instance stays null and the next call repeats
     * the setup.
     */
    public static LearnedRouteDao getRouteDatabase(Context context) throws IOException {
        LearnedRouteDao cache;
        synchronized (LearnedRouteDao.lock) {
            cache = LearnedRouteDao.instance;
            if (cache == null) {
                File file = new File(context.getApplicationContext().getFilesDir(), "siaglink/learned_routes.db");
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
                database.execSQL("CREATE TABLE IF NOT EXISTS learned (\n    domain TEXT NOT NULL,\n    net TEXT NOT NULL,\n    winner TEXT NOT NULL,\n    rtt_direct INTEGER,\n    rtt_proxy INTEGER,\n    learned_at INTEGER NOT NULL,\n    ttl_ms INTEGER NOT NULL,\n    synced INTEGER NOT NULL DEFAULT 0,\n    probe_kind TEXT NOT NULL DEFAULT 'tcp',\n    via TEXT NOT NULL DEFAULT '',\n    decision TEXT NOT NULL DEFAULT '',\n    pkg TEXT NOT NULL DEFAULT '',\n    err TEXT NOT NULL DEFAULT '',\n    direct_stage TEXT NOT NULL DEFAULT '',\n    proxy_stage TEXT NOT NULL DEFAULT '',\n    direct_err TEXT NOT NULL DEFAULT '',\n    proxy_err TEXT NOT NULL DEFAULT '',\n    suppressed INTEGER NOT NULL DEFAULT 0,\n    prior_winner TEXT NOT NULL DEFAULT '',\n    policy_rev INTEGER NOT NULL DEFAULT 0,\n    sync_gen INTEGER NOT NULL DEFAULT 0,\n    origin_ver TEXT NOT NULL DEFAULT '',\n    origin_rev TEXT NOT NULL DEFAULT '',\n    origin_hash TEXT NOT NULL DEFAULT '',\n    origin_session TEXT NOT NULL DEFAULT '',\n    via_origin TEXT NOT NULL DEFAULT '',\n    PRIMARY KEY (domain, net)\n)");
                // Add columns missing from databases created by older versions.
                ArrayList list = new ArrayList<>();
                Cursor cursor = database.rawQuery("PRAGMA table_info(learned)", new String[0]);
                try {
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(1));
                    }
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(cursor, e);
                    }
                }
                cursor.close();
                if (!list.contains("synced")) {
                    // SQLite's ADD COLUMN with NOT NULL needs a non-null DEFAULT. Every added
                    // column here therefore carries one.
                    database.execSQL("ALTER TABLE learned ADD COLUMN synced INTEGER NOT NULL DEFAULT 0");
                }
                if (!list.contains("probe_kind")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN probe_kind TEXT NOT NULL DEFAULT 'tcp'");
                }
                if (!list.contains("via")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN via TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("decision")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN decision TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("pkg")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN pkg TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("err")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN err TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("direct_stage")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN direct_stage TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("proxy_stage")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN proxy_stage TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("direct_err")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN direct_err TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("proxy_err")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN proxy_err TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("suppressed")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN suppressed INTEGER NOT NULL DEFAULT 0");
                }
                if (!list.contains("prior_winner")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN prior_winner TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("policy_rev")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN policy_rev INTEGER NOT NULL DEFAULT 0");
                }
                if (!list.contains("sync_gen")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN sync_gen INTEGER NOT NULL DEFAULT 0");
                }
                if (!list.contains("origin_ver")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN origin_ver TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("origin_rev")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN origin_rev TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("origin_hash")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN origin_hash TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("origin_session")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN origin_session TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("via_origin")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN via_origin TEXT NOT NULL DEFAULT ''");
                }
                // Runs after the migration because the policy pass reads and writes suppressed,
                // prior_winner and policy_rev.
                applyLearnedPolicy(database);
                return LearnedRouteDao.instance = new LearnedRouteDao(database);
            }
        }
        return cache;
    }
}

/*
 * Persists LearnedRoute2 objects in the SQLite table learned and looks them up by domain and net.
 * loadAll, loadUnsynced, findByDomainAndNet and save each run inside synchronized(database), so
 * the several statements of a save do not interleave with those reads. save reads the row's
 * current sync_gen, writes the route with that value plus one and synced set to 0, then deletes
 * the oldest rows beyond 5000. loadUnsynced returns up to 200 of the unsynced rows, oldest first.
 * The readers turn NULL text into empty strings and NULL probe_kind into tcp, and drop rows whose
 * winner (and, in readRoutes, net) does not parse.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.io.CloseableKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class LearnedRouteDao {
    public static final Object lock = new Object();
    public static LearnedRouteDao instance;
    /**
     * Used for every query and also as the monitor for every synchronized block, so any other code
     * that locks this same instance is serialized with this DAO.
     */
    public final SQLiteDatabase database;

    public LearnedRouteDao(SQLiteDatabase database) {
        this.database = database;
    }

    public final ArrayList<LearnedRoute2> loadAll() throws IOException {
        ArrayList<LearnedRoute2> routes;
        synchronized (database) {
            // Column order must match the indices readRoutes reads, from domain at 0 and net at 1
            // through via_origin at 24.
            Cursor cursor =
                    database.rawQuery(
                            "SELECT domain, net, winner, rtt_direct, rtt_proxy, learned_at, ttl_ms,"
                                    + " probe_kind, via, decision, pkg, err, direct_stage,"
                                    + " proxy_stage, direct_err, proxy_err, suppressed, prior_winner,"
                                    + " policy_rev, sync_gen, origin_ver, origin_rev, origin_hash,"
                                    + " origin_session, via_origin FROM learned",
                            new String[0]);
            // If reading fails, closeFinally closes the cursor without hiding the original
            // exception, which is then rethrown. On success the cursor is closed after the try, so
            // it is released on both paths.
            try {
                routes = readRoutes(cursor);
            } catch (Throwable e) {
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            cursor.close();
        }
        return routes;
    }

    public final ArrayList<LearnedRoute2> loadUnsynced() throws IOException {
        ArrayList<LearnedRoute2> routes;
        synchronized (database) {
            // Selects only rows with synced=0, smallest learned_at first. coerceIn(200, 1, 200)
            // yields 200, so at most 200 routes come back per call.
            Cursor cursor =
                    database.rawQuery(
                            "SELECT domain, net, winner, rtt_direct, rtt_proxy, learned_at, ttl_ms,"
                                    + " probe_kind, via, decision, pkg, err, direct_stage,"
                                    + " proxy_stage, direct_err, proxy_err, suppressed, prior_winner,"
                                    + " policy_rev, sync_gen, origin_ver, origin_rev, origin_hash,"
                                    + " origin_session, via_origin FROM learned WHERE synced=0"
                                    + " ORDER BY learned_at ASC LIMIT ?",
                            new String[]{
                                    String.valueOf(RangesKt.coerceIn(200, 1, 200))
                            });
            try {
                routes = readRoutes(cursor);
            } catch (Throwable e) {
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            cursor.close();
        }
        return routes;
    }

    /**
     * Returns null when no row matches or when the stored winner does not parse. If several rows
     * matched, only the first is read.
     */
    public final LearnedRoute2 findByDomainAndNet(String domain, NetworkKind net) throws IOException {
        domain.getClass();
        net.getClass();
        synchronized (database) {
            // domain and net are not selected because the arguments supply them, so every index
            // here is two lower than in readRoutes: winner is 0 and via_origin is 22.
            Cursor cursor =
                    database.rawQuery(
                            "SELECT winner, rtt_direct, rtt_proxy, learned_at, ttl_ms, probe_kind,"
                                    + " via, decision, pkg, err, direct_stage, proxy_stage, direct_err,"
                                    + " proxy_err, suppressed, prior_winner, policy_rev, sync_gen,"
                                    + " origin_ver, origin_rev, origin_hash, origin_session,"
                                    + " via_origin FROM learned WHERE domain=? AND net=?",
                            new String[]{domain, net.id()});
            LearnedRoute2 route;
            try {
                if (!cursor.moveToFirst()) {
                    route = null;
                } else {
                    String winnerName = cursor.getString(0);
                    RouteChoice winner = EnumParsers.parseChoice(winnerName);
                    if (winner == null) {
                        route = null;
                    } else {
                        route = new LearnedRoute2(
                                domain,
                                net,
                                winner,
                                readNullableInt(cursor, 1),
                                readNullableInt(cursor, 2),
                                cursor.getLong(3),
                                cursor.getLong(4),
                                cursor.getString(5) != null ? cursor.getString(5) : "tcp",
                                cursor.getString(6) != null ? cursor.getString(6) : "",
                                cursor.getString(7) != null ? cursor.getString(7) : "",
                                cursor.getString(8) != null ? cursor.getString(8) : "",
                                cursor.getString(9) != null ? cursor.getString(9) : "",
                                cursor.getString(10) != null ? cursor.getString(10) : "",
                                cursor.getString(11) != null ? cursor.getString(11) : "",
                                cursor.getString(12) != null ? cursor.getString(12) : "",
                                cursor.getString(13) != null ? cursor.getString(13) : "",
                                cursor.getInt(14) != 0,
                                cursor.getString(15) != null ? cursor.getString(15) : "",
                                cursor.getInt(16),
                                cursor.getLong(17),
                                cursor.getString(18) != null ? cursor.getString(18) : "",
                                cursor.getString(19) != null ? cursor.getString(19) : "",
                                cursor.getString(20) != null ? cursor.getString(20) : "",
                                cursor.getString(21) != null ? cursor.getString(21) : "",
                                cursor.getString(22) != null ? cursor.getString(22) : "");
                    }
                }
            } catch (Throwable e) {
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            cursor.close();
            return route;
        }
    }

    /**
     * Returns the route as written, with syncGen replaced; the argument object itself keeps its
     * old syncGen.
     */
    public final LearnedRoute2 save(LearnedRoute2 route) throws IOException {
        synchronized (database) {
            // Fetch current sync_gen
            long currentSyncGen;
            Cursor cursor = database.rawQuery(
                    "SELECT sync_gen FROM learned WHERE domain=? AND net=?",
                    new String[]{route.domain, route.net.id()});
            try {
                // A missing row gives 0, so the first save of a domain and net pair writes
                // sync_gen 1, and a row stored with 7 is rewritten with 8.
                currentSyncGen = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
            } catch (Throwable e) {
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            cursor.close();

            // Mask 0x01F7FFFF sets every copyWith bit except 524288. All the null arguments are
            // therefore ignored and only syncGen changes, but the source's string fields still go
            // through copyWith's null checks.
            LearnedRoute2 updated = LearnedRoute2.copyWith(
                    route, null, null, null, null, null, null, null,
                    currentSyncGen + 1,
                    null, null, null,
                    0x01F7_FFFF);

            // synced is written as the literal 0 on every save, so a rewritten route shows up in
            // loadUnsynced again. winner is lowercased with Locale.ROOT so the stored text does
            // not depend on the device locale. A blank probeKind is stored as tcp, the same
            // default the readers use for NULL.
            database.execSQL(
                    "INSERT OR REPLACE INTO learned(domain, net, winner, rtt_direct, rtt_proxy, learned_at, ttl_ms, synced, probe_kind, via, decision, pkg, err, direct_stage, proxy_stage, direct_err, proxy_err, suppressed, prior_winner, policy_rev, sync_gen, origin_ver, origin_rev, origin_hash, origin_session, via_origin) VALUES(?,?,?,?,?,?,?,0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            updated.domain,
                            updated.net.id(),
                            updated.winner.name().toLowerCase(Locale.ROOT),
                            updated.rttDirectMs,
                            updated.rttProxyMs,
                            updated.learnedAtMs,
                            updated.ttlMs,
                            StringsKt.isBlank(updated.probeKind) ? "tcp" : updated.probeKind,
                            updated.via,
                            updated.decision,
                            updated.clientPackage,
                            updated.err,
                            updated.directStage,
                            updated.proxyStage,
                            updated.directErr,
                            updated.proxyErr,
                            updated.suppressed ? 1 : 0,
                            updated.priorWinner,
                            updated.policy,
                            updated.syncGen,
                            updated.originVer,
                            updated.originRev,
                            updated.originHash,
                            updated.originSession,
                            updated.viaOrigin
                    }
            );

            long count;
            // Counted after the insert, so replacing an existing row does not raise the total
            // while a new row does.
            SQLiteStatement countStatement =
                    database.compileStatement("SELECT COUNT(*) FROM learned");
            try {
                count = countStatement.simpleQueryForLong();
            } finally {
                countStatement.close();
            }

            // Keep at most 5000 rows, dropping the oldest first
            long excess = count - 5000;
            // With 5003 rows, excess is 3 and the three rows with the smallest learned_at are
            // deleted. The row just written can be one of them if its learned_at is the oldest.
            if (excess > 0) {
                database.execSQL(
                        "DELETE FROM learned WHERE rowid IN"
                                + " (SELECT rowid FROM learned ORDER BY learned_at ASC LIMIT ?)",
                        new Long[]{excess});
            }

            return updated;
        }
    }

    /**
     * isNull is checked first so that a SQL NULL round trip stays null instead of being read as a
     * number.
     */
    public static Integer readNullableInt(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    /**
     * Expects the 25-column layout of loadAll and loadUnsynced. Rows whose net or winner does not
     * parse are skipped without error. Both are checked before domain, so a NULL domain throws
     * NullPointerException only on a row that passed both parses.
     */
    public static ArrayList<LearnedRoute2> readRoutes(Cursor cursor) {
        ArrayList<LearnedRoute2> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            String netName = cursor.getString(1);
            NetworkKind net = EnumParsers.parseNet(netName);
            if (net == null) continue;
            String winnerName = cursor.getString(2);
            RouteChoice winner = EnumParsers.parseChoice(winnerName);
            if (winner == null) continue;
            String domain = cursor.getString(0);
            domain.getClass();
            result.add(new LearnedRoute2(
                    domain,
                    net,
                    winner,
                    readNullableInt(cursor, 3),
                    readNullableInt(cursor, 4),
                    cursor.getLong(5),
                    cursor.getLong(6),
                    cursor.getString(7) != null ? cursor.getString(7) : "tcp",
                    cursor.getString(8) != null ? cursor.getString(8) : "",
                    cursor.getString(9) != null ? cursor.getString(9) : "",
                    cursor.getString(10) != null ? cursor.getString(10) : "",
                    cursor.getString(11) != null ? cursor.getString(11) : "",
                    cursor.getString(12) != null ? cursor.getString(12) : "",
                    cursor.getString(13) != null ? cursor.getString(13) : "",
                    cursor.getString(14) != null ? cursor.getString(14) : "",
                    cursor.getString(15) != null ? cursor.getString(15) : "",
                    cursor.getInt(16) != 0,
                    cursor.getString(17) != null ? cursor.getString(17) : "",
                    cursor.getInt(18),
                    cursor.getLong(19),
                    cursor.getString(20) != null ? cursor.getString(20) : "",
                    cursor.getString(21) != null ? cursor.getString(21) : "",
                    cursor.getString(22) != null ? cursor.getString(22) : "",
                    cursor.getString(23) != null ? cursor.getString(23) : "",
                    cursor.getString(24) != null ? cursor.getString(24) : ""));
        }
        return result;
    }
}

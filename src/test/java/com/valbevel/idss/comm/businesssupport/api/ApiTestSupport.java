/*
 * Helpers shared by the API tests. initApp repeats the start-up wiring the network layer needs.
 * result turns an RxJava Observable into its first value or error. view builds a dynamic-proxy
 * view that records every contract call into a list, which await then polls. Both waits run the
 * Robolectric main looper between checks, because answers are delivered on the main thread, and
 * they fail the test after 20 seconds. Each list is locked on itself, because callbacks may add to
 * it from other threads while the test thread reads it.
 */
package com.valbevel.idss.comm.businesssupport.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sf.andlib.log.FileLogFactory;
import com.valbevel.idss.comm.businesssupport.upgrade.MigrationForCardNo;
import com.valbevel.idss.comm.combusiness.AppContext;
import com.valbevel.idss.comm.sfrealm.RealmManager;
import com.valbevel.idss.comm.sfrealm.RealmUpgradeManager;
import com.valbevel.idss.component.RequestComponent;

import org.robolectric.RuntimeEnvironment;



import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/** Waits for API answers and records the calls a presenter makes on its view. */
final class ApiTestSupport {
    private ApiTestSupport() {
    }

    /** The parts of App.onCreate that the API layer and its presenters use. */
    static void initApp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.injectContext(app);
        FileLogFactory.initLogFactory(false, app);
        RequestComponent.getInstance().init(app);
        // The card-number migration is added before launch, so getMaxVersion already includes it
        // when the realm is opened.
        RealmUpgradeManager.getInstance().addUpgrade(new MigrationForCardNo());
        RealmManager.getInstance().launch(app, new RealmManager.Builder().name("idss.realm")
                .version(RealmUpgradeManager.getInstance().getMaxVersion()));
    }

    /** Subscribes and runs the main looper until the single answer (or an error) arrives. */
    static <T> T result(Observable<T> observable) {
        // Holds the first value or Throwable that arrives; onNext and onError may run on the
        // emitting thread, hence the locking.
        final List<Object> out = new ArrayList<>();
        observable.subscribe(new Subscriber<T>() {
            // Completion adds nothing, so a stream that completes without a value leaves the list
            // empty and ends in the "no answer" failure.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                synchronized (out) {
                    out.add(e);
                }
            }

            @Override
            public void onNext(T t) {
                synchronized (out) {
                    out.add(t);
                }
            }
        });
        // Only the first entry counts; anything emitted later is ignored.
        Object answer = waitFor(out);
        if (answer instanceof Throwable) {
            // An error from the call becomes an AssertionError with the original exception as its
            // cause, so the test report shows the network or parse failure.
            throw new AssertionError("call failed", (Throwable) answer);
        }
        @SuppressWarnings("unchecked") T t = (T) answer;
        return t;
    }

    /** A view whose every call is recorded as {name, args...}. */
    static <V> V view(Class<V> type, final List<Object[]> calls) {
        // The proxy implements only the given interface, and every method call on it goes through
        // the handler below.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // equals, hashCode and toString are answered here without being recorded, so a
                    // presenter that compares or prints its view does not add to the call list.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "view";
                    }
                    // A call such as verifyFail("msg") is stored as {"verifyFail", "msg"}. A call
                    // with no arguments arrives with args null and becomes just {name}.
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    synchronized (calls) {
                        calls.add(call);
                    }
                    Class<?> r = method.getReturnType();
                    // boolean and int returns get false and 0, since returning null for a
                    // primitive would fail on unboxing; every other return type gets null.
                    return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
                }));
    }

    /** Runs the main looper until the view got one of the named calls, and returns it. */
    static Object[] await(List<Object[]> calls, String... names) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                for (Object[] call : calls) {
                    // The first recorded call whose name is wanted is removed and returned at
                    // once, so the next await on the same list sees only later calls. Calls with
                    // other names stay in the list.
                    if (Arrays.asList(names).contains(call[0])) {
                        calls.remove(call);
                        return call;
                    }
                }
            }
            sleep();
        }
        // fail always throws; the return after it only satisfies the method's return type.
        fail("no " + Arrays.toString(names) + " among the view calls");
        return null;
    }

    /**
     * The same polling loop as in await, used for result's single answer.
     */
    private static Object waitFor(List<Object> out) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (out) {
                if (!out.isEmpty()) {
                    return out.get(0);
                }
            }
            sleep();
        }
        fail("no answer");
        return null;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so it is not lost; the loop still polls on until the
            // deadline.
            Thread.currentThread().interrupt();
        }
    }
}

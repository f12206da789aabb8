/*
 * Runs ApiAction requests either on the calling thread or on named StoppableThreads, and returns
 * new-thread results through a Handler that calls the action's response. A static block registers
 * by name any ApiAction method taking (Context, Map); when an api name matches one, it is invoked
 * by reflection on the shared default action. Started threads go into a static pool shared by all
 * instances, which the two stopThread methods prune. Thread names follow ContextClass[api]@millis,
 * the format that stopThread(apiId) matches by prefix.
 */
package com.syrora.jiatianxia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.syrora.jiatianxia.tool.ReturnValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiExcutor {

    /**
     * Reflective calls always use this shared static instance as the receiver, never the action
     * passed by the caller.
     */
    private static final ApiAction defalutAction = ApiAction.defalutAction;

    private static final Map<String, Method> store = new HashMap<>();

    private static final List<StoppableThread> threadPool = new ArrayList<>();

    private Context mContext;

    private Handler mHandler;

    static {

        /**
         * 反射定义的方法
         */
        for (Method method : ApiAction.class.getDeclaredMethods()) {

            Class<?>[] parameters = method.getParameterTypes();
            int len = parameters.length;
            Class<?> firstParam = parameters.length >= 1 ? parameters[0] : null;
            Class<?> secondParam = parameters.length >= 2 ? parameters[1] : null;

            // The parameter check compares exact Class objects, so a method declared with HashMap
            // or a Context subclass is not registered. Two methods with the same name would
            // overwrite each other in store.
            if (len == 2 && firstParam == Context.class && secondParam == Map.class) {
                // setAccessible allows private ApiAction methods to be invoked by reflection.
                method.setAccessible(true);
                store.put(method.getName(), method);
            }
        }
    }

    public static ApiExcutor newInstance(Context mContext) {
        return new ApiExcutor(mContext);
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The Handler binds to the constructing thread's Looper, so response callbacks run on the
     * thread that called newInstance.
     */
    private ApiExcutor(Context mContext) {
        this.mContext = mContext;
        this.mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                // Each message is expected to carry a ReturnValue with acton set; only
                // excuteOnNewThread posts to this handler.
                ReturnValue returnValue = (ReturnValue) msg.obj;
                ApiAction acton = returnValue.acton;
                acton.response(returnValue);
            }


        };
    }

    /**
     * @param apiId  网络请求api
     * @param action 网络请求接口
     * @param data   请求参数
     */
    public <T> void excuteOnNewThread(final int apiId, final ApiAction<T> action, final Map<String, Object> data) {

        final String api = Api.getApi(apiId);
        // The name is the context class's simple name, the api in brackets, then the start time,
        // e.g. "MainActivity[query]@…", so stopThread(apiId) can find it.
        StoppableThread thread = new StoppableThread(mContext.getClass().getSimpleName() + "[" + api + "]@" + System.currentTimeMillis()) {

            @Override
            protected void taskBody() throws InterruptedException {
                Object result = invoke(apiId, action, data, api);
                ReturnValue returnValue = new ReturnValue();
                returnValue.api = api;
                returnValue.result = result;
                returnValue.acton = action;
                // With the default isSuccessed, a null result, including one caused by a
                // reflection error in invoke, is reported as isSuccess false.
                returnValue.isSuccess = action.isSuccessed((T) result);
                Message msg = mHandler.obtainMessage();
                msg.obj = returnValue;
                mHandler.sendMessage(msg);
            }
        };
        // Only this path calls setRunOnlyOnce(true); enableServiceTask starts its threads without
        // it.
        thread.setRunOnlyOnce(true);
        // The thread is pooled before start so stopThread can see it from the moment it runs.
        threadPool.add(thread);
        thread.start();
    }

    /**
     * 网络请求调用
     */
    private <T> T invoke(int apiId, ApiAction<T> action, Map<String, Object> data, String api) throws InterruptedException {
        T result = null;
        // A registered reflective method takes precedence over action.request here. Reflection
        // errors are printed and leave result null.
        if (store.containsKey(api)) {
            Method method = store.get(Api.getApi(apiId));

            try {
                result = (T) method.invoke(defalutAction, mContext, data);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            result = action.request(apiId);
        }
        return result;
    }

    /**
     * The precedence here is reversed from invoke: a non-null action always uses request,
     * reflection is tried only when action is null, and null is returned if neither applies.
     */
    public <T> T excuteOnCurrentThread(int apiId, ApiAction<T> action, Map<String, Object> data) {

        final String api = Api.getApi(apiId);
        T result = null;
        if (null != action) {
            result = action.request(apiId);
        } else {
            if (store.containsKey(api)) {
                Method method = store.get(api);
                try {
                    result = (T) method.invoke(defalutAction, mContext, data);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * The invoke result is discarded and nothing is posted to the handler, so action.response is
     * never called on this path.
     */
    public <T> void enableServiceTask(final int apiId, final ApiAction<T> action, final Map<String, Object> parms, boolean isOnNewThread) {

        final String api = Api.getApi(apiId);

        if (isOnNewThread) {
            StoppableThread thread = new StoppableThread(mContext.getClass().getSimpleName() + "[" + api + "]@" + System.currentTimeMillis()) {
                @Override
                protected void taskBody() throws InterruptedException {
                    invoke(apiId, action, parms, api);
                }
            };
            threadPool.add(thread);
            thread.start();
        } else {
            try {
                invoke(apiId, action, parms, api);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public void onDestory() {
    }

    /**
     * The prefix includes this context's class simple name, so only threads started by an executor
     * whose context has the same class name can match.
     */
    public void stopThread(int apiId) {
        // 线程名以 api 名称组成，需用相同格式匹配
        final String txt = mContext.getClass().getSimpleName() + "[" + Api.getApi(apiId) + "]@";
        StoppableThread t;
        // Every non-null entry is removed from the pool unless it is alive and unmatched. Only alive threads whose
        // name matches are stopped. i-- offsets the shift caused by removal. The "]@" suffix keeps
        // "[query]@" from matching "[query_x]@".
        for (int i = 0; i < threadPool.size(); i++) {
            t = threadPool.get(i);
            if (t != null) {
                if (t.isAlive()) {
                    if (t.getName().startsWith(txt)) {
                        StoppableThread.stopThreadByName(t.getName());
                    } else {
                        continue;
                    }
                }
                threadPool.remove(t);
                i--;
            }
        }
    }

    /**
     * Because threadPool is static, this terminates every alive pooled thread from any instance
     * and any api, and removes every non-null entry; null entries are skipped and stay in the
     * pool.
     */
    public void stopThread() {
        StoppableThread t;
        for (int i = 0; i < threadPool.size(); i++) {
            t = threadPool.get(i);
            if (t != null) {
                if (t.isAlive()) {
                    t.terminate();
                }
                threadPool.remove(t);
                i--;
            }
        }
    }

}

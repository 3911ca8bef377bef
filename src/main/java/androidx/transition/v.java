package androidx.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Static state here is shared by all calls: c keeps one root from being started twice, and the map
 * from b() is kept per thread.
 */
public class v {
    //默认过渡动画，如果没有自定义过渡动画，则使用这个
    private static Transition a = new AutoTransition();
    //每个线程保存ViewGroup到其过渡动画集合的映射，map由弱引用持有，可以被回收
    private static ThreadLocal<WeakReference<androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>>>> b = new ThreadLocal<>();
    //存放等待OnPreDrawListener回调以开始过渡动画的ViewGroup
    static ArrayList<ViewGroup> c = new ArrayList<>();

    /**
     * 在下一次绘制前为sceneRoot开始过渡动画
     *
     * @param sceneRoot  要执行过渡动画的ViewGroup
     * @param transition 要使用的过渡动画，为null时使用默认的过渡动画
     */
    public static void a(ViewGroup sceneRoot, Transition transition) {
        //sceneRoot已在等待过渡动画，或未通过d.h.k.t.Q检查时，直接返回
        if (c.contains(sceneRoot) || !androidx.core.view.ViewCompat.isLaidOut(sceneRoot)) {
            return;
        }
        // Added before any setup, so a repeat call for this root returns early until the pre-draw
        // or detach handler removes it.
        c.add(sceneRoot);
        if (transition == null) {
            //如果没有设置特定的，就用默认的动画类型
            transition = a;
        }
        // 复制一个副本
        Transition transitionClone = transition.clone();
        //1.1 处理正在运行的过渡动画
        d(sceneRoot, transitionClone);
        //1.2 将sceneRoot关联的r置空
        Scene.setCurrentScene(sceneRoot, null);
        //1.3 重点，preDraw监听器
        c(sceneRoot, transitionClone);
    }

    /**
     * The map is weakly held, so once it is collected a new empty map replaces it and earlier
     * entries are gone.
     */
    static androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>> b() {
        //不会重复创建map
        WeakReference<androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions = b.get();
        if (runningTransitions != null) {
            androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>> map = runningTransitions.get();
            if (map != null) {
                return map;
            }
        }
        //弱引用持有，map可以被回收
        androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>> map = new androidx.collection.ArrayMap<>();
        runningTransitions = new WeakReference<>(map);
        b.set(runningTransitions);
        return map;
    }

    private static void c(ViewGroup sceneRoot, Transition transition) {
        if (transition == null || sceneRoot == null) {
            return;
        }
        // One listener takes both callbacks, and whichever fires first removes both registrations.
        a listener = new a(transition, sceneRoot);
        sceneRoot.addOnAttachStateChangeListener(listener);
        sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    private static void d(ViewGroup sceneRoot, Transition transition) {
        // Runs before the new transition is added to the map, so only transitions already on this
        // root are walked.
        ArrayList<Transition> runningTransitions = b().get(sceneRoot);
        //处理该ViewGroup上正在运行的过渡动画
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (Transition trans : runningTransitions) {
                trans.pause(sceneRoot);
            }
        }
        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }
        Scene sceneChangeSetup = Scene.getCurrentScene(sceneRoot);
        if (sceneChangeSetup != null) {
            sceneChangeSetup.exit();
        }
    }

    private static class a implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
        Transition e;
        ViewGroup f;

        a(Transition transition, ViewGroup sceneRoot) {
            e = transition;
            f = sceneRoot;
        }

        private void a() {
            //移除本监听器
            f.getViewTreeObserver().removeOnPreDrawListener(this);
            f.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            // Unregistering first means this body runs at most once per listener.
            a();
            //如果c中不包含该ViewGroup，就结束
            if (!c.remove(f)) {
                return true;
            }
            //获得过渡动画数据集合
            androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = b();
            //通过该ViewGroup获取他的transition
            ArrayList<Transition> currentTransitions = runningTransitions.get(f);
            ArrayList<Transition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                runningTransitions.put(f, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // Copied before e is added, so the later loop never includes e itself.
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(e);
            //过渡动画结束时从集合中移除并注销此监听器
            e.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    runningTransitions.get(a.this.f).remove(transition);
                    transition.removeListener(this);
                }
            });
            e.captureValues(f, false);
            if (previousRunningTransitions != null) {
                for (Transition previousTransition : previousRunningTransitions) {
                    previousTransition.resume(f);
                }
            }
            e.playTransition(f);

            // 不取消绘制
            return true;
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Detaching drops the pending start, and the root leaves c, so a later call to a() can
            // register it again.
            a();
            c.remove(f);
            //从数据集合中查找
            ArrayList<Transition> currentTransitions = b().get(f);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                for (Transition transition : currentTransitions) {
                    transition.resume(f);
                }
            }
            e.clearValues(true);
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }
    }
}

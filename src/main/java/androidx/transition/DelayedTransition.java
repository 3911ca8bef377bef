/*
 * Starts a transition on a ViewGroup just before its next draw. beginDelayedTransition pauses any
 * transitions already running on the root, captures start values on a copy of the transition and
 * registers a listener on the view tree. On the pre-draw callback the listener captures end
 * values, records the copy in the per-thread running map, resumes the paused transitions and plays
 * the copy. Detaching the root first cancels the pending start instead. sPendingTransitions links
 * the two halves, because the listener only plays while the root is still listed there.
 */
package androidx.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Static state here is shared by all calls: sPendingTransitions keeps one root from being started
 * twice, and the map from getRunningTransitions() is kept per thread.
 */
public class DelayedTransition {
    //默认过渡动画，如果没有自定义过渡动画，则使用这个
    private static Transition sDefaultTransition = new AutoTransition();
    //每个线程保存ViewGroup到其过渡动画集合的映射，map由弱引用持有，可以被回收
    private static ThreadLocal<WeakReference<androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>>>> sRunningTransitions = new ThreadLocal<>();
    //存放等待OnPreDrawListener回调以开始过渡动画的ViewGroup
    static ArrayList<ViewGroup> sPendingTransitions = new ArrayList<>();

    /**
     * 在下一次绘制前为sceneRoot开始过渡动画
     *
     * @param sceneRoot  要执行过渡动画的ViewGroup
     * @param transition 要使用的过渡动画，为null时使用默认的过渡动画
     */
    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        //sceneRoot已在等待过渡动画，或未通过ViewCompat.isLaidOut检查时，直接返回
        if (sPendingTransitions.contains(sceneRoot) || !androidx.core.view.ViewCompat.isLaidOut(sceneRoot)) {
            return;
        }
        // Listed before the listener is added, so a second call before the next draw fails the
        // contains check above and the root never gets two listeners.
        sPendingTransitions.add(sceneRoot);
        if (transition == null) {
            //如果没有设置特定的，就用默认的动画类型
            transition = sDefaultTransition;
        }
        // 复制一个副本
        Transition transitionClone = transition.clone();
        //1.1 处理正在运行的过渡动画
        sceneChangeSetup(sceneRoot, transitionClone);
        //1.2 将sceneRoot关联的Scene置空
        Scene.setCurrentScene(sceneRoot, null);
        //1.3 重点，preDraw监听器
        sceneChangeRunTransition(sceneRoot, transitionClone);
    }

    /**
     * Returns this thread's map, creating it on first use or when the weakly held map has been
     * collected; a fresh map starts empty, so earlier entries are then not found by
     * sceneChangeSetup or onPreDraw.
     */
    static androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        //不会重复创建map
        WeakReference<androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>>> runningTransitions = sRunningTransitions.get();
        if (runningTransitions != null) {
            androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>> map = runningTransitions.get();
            if (map != null) {
                return map;
            }
        }
        //弱引用持有，map可以被回收
        androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>> map = new androidx.collection.ArrayMap<>();
        // A new WeakReference is stored because the old one may now point at nothing.
        runningTransitions = new WeakReference<>(map);
        sRunningTransitions.set(runningTransitions);
        return map;
    }

    /**
     * One listener serves both callbacks, so whichever of pre-draw or detach fires first removes
     * both registrations.
     */
    private static void sceneChangeRunTransition(ViewGroup sceneRoot, Transition transition) {
        if (transition == null || sceneRoot == null) {
            return;
        }
        MultiListener listener = new MultiListener(transition, sceneRoot);
        sceneRoot.addOnAttachStateChangeListener(listener);
        sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Runs before the layout changes: every transition already running on the root is paused, to
     * be resumed later by onPreDraw or onViewDetachedFromWindow; then the start values (true) are
     * captured on the new copy and the previous Scene, if any, exits.
     */
    private static void sceneChangeSetup(ViewGroup sceneRoot, Transition transition) {
        ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
        //处理该ViewGroup上正在运行的过渡动画
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (Transition trans : runningTransitions) {
                trans.pause(sceneRoot);
            }
        }
        if (transition != null) {
            transition.captureValues(sceneRoot, true);
        }
        Scene previousScene = Scene.getCurrentScene(sceneRoot);
        if (previousScene != null) {
            previousScene.exit();
        }
    }

    /**
     * One-shot listener that ties a transition copy to its root; it acts on the first pre-draw or
     * detach and then unregisters itself.
     */
    private static class MultiListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
        Transition mTransition;
        ViewGroup mSceneRoot;

        MultiListener(Transition transition, ViewGroup sceneRoot) {
            mTransition = transition;
            mSceneRoot = sceneRoot;
        }

        /**
         * Called first in both callbacks, so neither callback can run a second time for this
         * transition.
         */
        private void removeListeners() {
            //移除本监听器
            mSceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            mSceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            removeListeners();
            //如果sPendingTransitions中不包含该ViewGroup，就结束
            if (!sPendingTransitions.remove(mSceneRoot)) {
                // Not pending means a detach already cancelled this start; returning true still
                // lets the frame draw.
                return true;
            }
            //获得过渡动画数据集合
            androidx.collection.ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions = getRunningTransitions();
            //通过该ViewGroup获取他的transition
            ArrayList<Transition> currentTransitions = runningTransitions.get(mSceneRoot);
            ArrayList<Transition> previousRunningTransitions = null;
            // Example: with A already running, sceneChangeSetup paused A; here the snapshot is
            // [A], the list becomes [A, B], B captures end values, A resumes and B plays.
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                runningTransitions.put(mSceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // Copied before mTransition is added, so the later loop never includes it.
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(mTransition);
            //过渡动画结束时从集合中移除并注销此监听器
            mTransition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // Drops the finished copy from its root's list and removes this adapter so it
                    // is not called again.
                    runningTransitions.get(mSceneRoot).remove(transition);
                    transition.removeListener(this);
                }
            });
            // false captures end values, after the layout change made since
            // beginDelayedTransition; they pair with the start values from sceneChangeSetup.
            mTransition.captureValues(mSceneRoot, false);
            if (previousRunningTransitions != null) {
                for (Transition previousTransition : previousRunningTransitions) {
                    previousTransition.resume(mSceneRoot);
                }
            }
            mTransition.playTransition(mSceneRoot);

            // 不取消绘制
            return true;
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Detaching drops the pending start, and the root leaves sPendingTransitions, so a later
            // call to beginDelayedTransition() can register it again.
            removeListeners();
            sPendingTransitions.remove(mSceneRoot);
            //从数据集合中查找
            ArrayList<Transition> currentTransitions = getRunningTransitions().get(mSceneRoot);
            if (currentTransitions != null && currentTransitions.size() > 0) {
                // Resumes the transitions paused by sceneChangeSetup, since no pre-draw will
                // resume them now.
                for (Transition transition : currentTransitions) {
                    transition.resume(mSceneRoot);
                }
            }
            // Discards the start values captured on this copy, which will not play.
            mTransition.clearValues(true);
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }
    }
}

package com.telretor.meione.home;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Robolectric fakes TabActivity and TabHost, so tabs never start their activities. With these
 * shadows (@Config(shadows = TabShadows.ALL)) the real TabHost and TabActivity run, and each tab's
 * activity runs through an ActivityController with the tab activity as its parent, as Android's
 * LocalActivityManager does.
 */
public class TabShadows {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class Children {
		private Activity parent;
		private final Map<String, ActivityController<? extends Activity>> controllers = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private final Set<String> resumedIds = new HashSet<String>();
		private final Set<String> stoppedIds = new HashSet<String>();
		private String currentId;
		private boolean resumed;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@Implementation
		protected Window startActivity(final String id, Intent intent) throws Exception {
			if (currentId != null && !currentId.equals(id)) {
				pause(currentId);
				stop(currentId);
			}
			currentId = id;
			ActivityController<? extends Activity> c = controllers.get(id);
			if (c == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				c = Robolectric.buildActivity(cls, intent);
				final Activity child = c.get();
				Shadows.shadowOf(child).setParent(parent);
				// set before the child's onCreate, as Activity.attach does for an embedded activity
				Application.ActivityLifecycleCallbacks cb = new Callbacks() {
					@Override
					public void onActivityPreCreated(Activity a, Bundle b) {
						if (a == child) {
							ReflectionHelpers.setField(Activity.class, a, "mParent", parent);
							ReflectionHelpers.setField(Activity.class, a, "mEmbeddedID", id);
						}
					}
				};
				parent.getApplication().registerActivityLifecycleCallbacks(cb);
				controllers.put(id, c);
				try {
					c.create().start().postCreate(null);
				} finally {
					parent.getApplication().unregisterActivityLifecycleCallbacks(cb);
				}
			}
			if (resumed) {
				resume(id);
			}
			return c.get().getWindow();
		}

		private void resume(String id) {
			if (stoppedIds.remove(id))
				controllers.get(id).restart();
			if (resumedIds.add(id))
				controllers.get(id).resume().postResume();
		}

		private void pause(String id) {
			if (resumedIds.remove(id))
				controllers.get(id).pause();
		}

		private void stop(String id) {
			if (stoppedIds.add(id))
				controllers.get(id).stop();
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			if (!controllers.containsKey(id))
				return null;
			pause(id);
			stop(id);
			stoppedIds.remove(id);
			if (id.equals(currentId))
				currentId = null;
			return controllers.remove(id).destroy().get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return getActivity(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = id == null ? null : controllers.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (currentId != null)
				resume(currentId);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (currentId != null)
				pause(currentId);
		}

		@Implementation
		protected void dispatchStop() {
			if (currentId != null)
				stop(currentId);
		}

		@Implementation
		protected Map<String, Object> dispatchRetainNonConfigurationInstance() {
			return null;
		}

		@Implementation
		protected void removeAllActivities() {
			dispatchDestroy(true);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (String id : controllers.keySet().toArray(new String[0]))
				destroyActivity(id, finishing);
		}
	}

	private static class Callbacks implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity a, Bundle b) {
		}

		public void onActivityStarted(Activity a) {
		}

		public void onActivityResumed(Activity a) {
		}

		public void onActivityPaused(Activity a) {
		}

		public void onActivityStopped(Activity a) {
		}

		public void onActivitySaveInstanceState(Activity a, Bundle b) {
		}

		public void onActivityDestroyed(Activity a) {
		}
	}
}

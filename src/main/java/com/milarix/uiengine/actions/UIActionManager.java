package com.milarix.uiengine.actions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool.Poolable;
import com.badlogic.gdx.utils.Pools;
import com.milarix.uiengine.actions.base.UIAction;
import com.milarix.uiengine.nodes.UINode;
import com.milarix.uiengine.nodes.UIStage;
import com.milarix.uiengine.utils.UIRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the running actions of each node in one pooled element per node, and steps them in update.
 */
public class UIActionManager implements Disposable {

	/**
	 * Adds an action with a target. If the target is already present, then the
	 * action will be added to the existing target. If the target is not
	 * present, a new instance of this target will be created either paused or
	 * not paused, and the action will be added to the newly created target.
	 * When the target is paused, the queued actions won't be 'ticked'.
	 * 
	 * @param action
	 * @param target
	 * @param paused
	 */
	public void addAction(UIAction action, UINode target, boolean paused) {
		if (action == null) {
			throw new UIRuntimeException("Action must be non-nil.");
		}
		if (target == null) {
			throw new UIRuntimeException("Target must be non-nil.");
		}
		// The paused flag applies only when this call creates the element; a node that already has
		// one keeps its state.
		UIActionElement element = elements.get(target);
		if (element == null) {
			element = Pools.obtain(UIActionElement.class);
			element.paused = paused;
			element.target = target;
			elements.put(target, element);
		} else if (element.actions.contains(action)) {
			throw new UIRuntimeException("Action already running");
		}
		// The manager holds one retain per listed action, released when the action leaves the
		// list.
		action.retain();
		element.actions.add(action);
		action.start(target);

		UIStage.getInstance().requestRendering();
	}

	@Override
	public void dispose() {
		// Repeated calls do nothing.
		if (!disposed) {
			removeAllActions();
			disposed = true;
		}
	}

	/**
	 * Gets an action given its name.
	 * 
	 * @param name
	 *            Action name.
	 * @return Action.
	 */
	public UIAction getActionByName(UINode target, String name) {
		if (name == null || name.length() <= 0) {
			throw new UIRuntimeException("Action name must be non-nil.");
		}
		// ConcurrentHashMap rejects null keys, so a null target throws NullPointerException here
		// and in the other lookups.
		UIActionElement element = elements.get(target);
		if (element != null) {
			for (UIAction action : element.actions) {
				if (action.getName() != null && name.equals(action.getName())) {
					return action;
				}
			}
			Gdx.app.debug("ActionManager", "getActionByName(name = " + name
					+ "): Action not found");
		}
		return null;
	}

	/**
	 * Gets an action given its tag.
	 * 
	 * @param tag
	 *            The tag value.
	 * @return The action object.
	 */
	public UIAction getActionByTag(UINode target, int tag) {
		// INVALID_TAG marks an action without a tag
		if (tag == UIAction.INVALID_TAG) {
			throw new UIRuntimeException("Action tag must be valid value.");
		}
		UIActionElement element = elements.get(target);
		if (element != null) {
			for (UIAction action : element.actions) {
				if (action.getTag() == tag) {
					return action;
				}
			}

			Gdx.app.debug("ActionManager", "getActionByTag(tag = " + tag
					+ "): Action not found");
		}
		return null;
	}

	/**
	 * Gets the number of actions that are running in a target.
	 * 
	 * @param target
	 *            A UINode action.
	 * @return The number of actions that are running in a target
	 */
	public int getNumberOfRunningActionsInTarget(UINode target) {
		UIActionElement element = elements.get(target);
		return element != null ? element.actions.size() : 0;
	}

	/**
	 * Pauses all targets that are not paused yet.
	 * 
	 * @return the targets that were paused by this call
	 */
	public final ArrayList<UINode> pauseAllRunningActions() {
		// Returns only the nodes this call paused, so passing the list to resumeTargets leaves
		// nodes that were already paused paused.
		ArrayList<UINode> idsWithActions = new ArrayList<UINode>();

		for (Entry<UINode, UIActionElement> entry : elements.entrySet()) {
			UIActionElement element = entry.getValue();
			if (!element.paused) {
				element.paused = true;
				idsWithActions.add(element.target);
			}
		}

		return idsWithActions;
	}

	/**
	 * Pauses the target: all running actions and newly added actions will be
	 * paused.
	 * 
	 * @param target
	 */
	public void pauseTarget(UINode target) {
		UIActionElement element = elements.get(target);
		if (element != null) {
			element.paused = true;
		}
	}

	/**
	 * Removes an action given an action reference.
	 * 
	 * @param action
	 */
	public void removeAction(UIAction action) {
		if (action == null) {
			return;
		}
		// The action is looked up under its original target.
		UINode target = action.getOriginalTarget();
		UIActionElement element = elements.get(target);

		if (element != null) {
			int i = element.actions.indexOf(action);

			if (i >= 0) {
				removeActionAt(i, element);
			}
		} else {
			Gdx.app.debug("ActionManager", "removeAction: Target not found");
		}
	}

	/**
	 * Removes an action given its name.
	 * 
	 * @param target
	 * @param actionName
	 */
	public void removeActionByName(UINode target, String actionName) {
		if (target == null) {
			throw new UIRuntimeException("Target must be non-nil.");
		}
		if (actionName == null || actionName.length() <= 0) {
			throw new UIRuntimeException("Action name must be non-nil.");
		}

		UIActionElement element = elements.get(target);
		if (element != null) {
			// Only the first matching action is removed.
			for (int i = 0, size = element.actions.size(); i < size; i++) {
				UIAction action = element.actions.get(i);
				if (action.getName() != null
						&& action.getName().equals(actionName)
						&& action.getOriginalTarget() == target) {
					removeActionAt(i, element);
					return;
				}
			}
		}
	}

	/**
	 * Removes an action given its tag.
	 * 
	 * @param target
	 * @param actionTag
	 */
	public void removeActionByTag(UINode target, int actionTag) {
		if (target == null) {
			throw new UIRuntimeException("Target must be non-nil.");
		}
		if (actionTag == UIAction.INVALID_TAG) {
			throw new UIRuntimeException("Action tag must be valid value.");
		}

		UIActionElement element = elements.get(target);
		if (element != null) {
			for (int i = 0, size = element.actions.size(); i < size; i++) {
				UIAction action = element.actions.get(i);
				if (action.getTag() == actionTag
						&& action.getOriginalTarget() == target) {
					removeActionAt(i, element);
					return;
				}
			}
		}
	}

	/**
	 * Removes all actions from all the targets.
	 */
	public void removeAllActions() {
		// The map iterator does not throw ConcurrentModificationException while
		// removeAllActionsFromTarget deletes entries.
		for (Entry<UINode, UIActionElement> entry : elements.entrySet()) {
			removeAllActionsFromTarget(entry.getValue().target);
		}
	}

	/**
	 * Removes all actions given a target.
	 * 
	 * @param target
	 */
	public void removeAllActionsFromTarget(UINode target) {
		if (target == null) {
			return;
		}
		UIActionElement element = elements.get(target);
		if (element == null) {
			return;
		}

		// If the action being stepped is removed, an extra retain keeps it alive until update
		// releases it after step returns.
		if (element.actions.contains(element.currentAction)
				&& !element.currentActionRetained) {
			element.currentAction.retain();
			element.currentActionRetained = true;
		}

		for (UIAction action : element.actions) {
			action.stop();
			action.release();
		}
		element.actions.clear();

		// 只有从更新方法中调用此方法才成立
		if (currentElement == element) {
			// update still holds this element, so deletion waits; returning it to the pool now
			// would reset it under the loop.
			needsCleanup = true;
		} else {
			deleteElement(element);
		}
	}

	/**
	 * Resumes the target: all actions queued will be 'ticked'.
	 * 
	 * @param target
	 */
	public void resumeTarget(UINode target) {
		UIActionElement element = elements.get(target);
		if (element != null) {
			element.paused = false;
		}
	}

	public void resumeTargets(ArrayList<UINode> targetsToResume) {
		for (UINode target : targetsToResume) {
			resumeTarget(target);
		}
	}

	/**
	 * Steps all actions of the targets that are not paused.
	 * 
	 * @param deltaTime
	 * 
	 */
	public void update(float deltaTime) {
		// 标记有执行的动作
		boolean actionDone = false;

		// Actions may remove themselves or other nodes' actions during step; the ConcurrentHashMap
		// iterator tolerates entries vanishing mid-loop.
		for (Iterator<Entry<UINode, UIActionElement>> iterator = elements
				.entrySet().iterator(); iterator.hasNext();) {
			currentElement = iterator.next().getValue();
			// The flag refers only to the element being stepped.
			needsCleanup = false;

			if (currentElement.paused) {
				continue;
			}
			actionDone = true;
			currentElement.actionIndex = 0;

			while (currentElement.actionIndex < currentElement.actions.size()) {
				currentElement.currentAction = currentElement.actions
						.get(currentElement.actionIndex);
				if (currentElement.currentAction == null) {
					// currentAction == nil是有可能的
					currentElement.actionIndex++;
					continue;
				}

				// Cleared before step; if the action is removed during its own step, the flag is
				// set and the extra retain is released below instead of checking isDone.
				currentElement.currentActionRetained = false;
				currentElement.currentAction.step(deltaTime);

				if (currentElement.currentActionRetained) {
					currentElement.currentAction.release();
				} else if (currentElement.currentAction.isDone()) {
					UIAction action = currentElement.currentAction;
					currentElement.currentAction = null;
					// removeActionAt lowers actionIndex, so the increment below lands on the next
					// action: with [a, b, c], a finishing at 0 moves the index to -1 and then to
					// 0, which is b.
					removeAction(action);
				}
				currentElement.currentAction = null;
				currentElement.actionIndex++;
			}

			// the element is still valid at this moment,
			// so it is safe to ask this here
			if (needsCleanup && currentElement.actions.size() == 0) {
				// An action added to the element during step keeps it alive.
				deleteElement(currentElement);
			}
		}

		currentElement = null;

		// 更新一次界面
		if (actionDone) {
			UIStage.getInstance().requestRendering();
		}
	}

	///////////////////////////// Internal\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
	public static class UIActionElement implements Poolable {
		boolean paused;
		UINode target;
		int actionIndex;
		UIAction currentAction;
		boolean currentActionRetained;
		final ArrayList<UIAction> actions = new ArrayList<UIAction>(4);

		@Override
		public void reset() {
			paused = false;
			target = null;
			actionIndex = 0;
			currentAction = null;
			currentActionRetained = false;
			actions.clear();
		}
	}

	/**
	 * Remaining actions are released without stop, and reset clears the element before reuse from
	 * the pool.
	 */
	private void deleteElement(UIActionElement element) {
		if (element.actions.size() > 0) {
			for (UIAction action : element.actions) {
				action.release();
			}
			element.actions.clear();
		}
		elements.remove(element.target);
		Pools.free(element);
	}

	private void removeActionAt(int index, UIActionElement element) {
		UIAction action = element.actions.get(index);

		if (action == element.currentAction && !element.currentActionRetained) {
			element.currentAction.retain();
			element.currentActionRetained = true;
		}

		action.stop();
		action.release();
		element.actions.remove(index);

		// 如果是在后面元素要删除
		if (element.actionIndex >= index) {
			// Keeps update on the right action: removing index 2 while at 2 moves it to 1, then
			// the loop's increment reaches the old index 3.
			element.actionIndex--;
		}

		// An empty element is freed at once, unless update is stepping it right now.
		if (element.actions.size() == 0) {
			if (currentElement == element) {
				needsCleanup = true;
			} else {
				deleteElement(element);
			}
		}

		UIStage.getInstance().requestRendering();
	}

	private final ConcurrentHashMap<UINode, UIActionElement> elements = new ConcurrentHashMap<UINode, UIActionElement>();
	private UIActionElement currentElement;
	private boolean needsCleanup;
	private boolean disposed;
}

/*
 * Keeps a scene state on a stack, so a subclass can push a temporary state and pop back to the one
 * before it. updateState, called once per frame, counts the frames spent in the current state and
 * sub-state. currentScene is the widget that receives rendering and input. childScene lets a
 * nested scene's state unwind together with this one.
 */
package velnerel.game.ToyZ_Google;

import java.util.Stack;

public class StatefulScene extends WidgetNode
{    
    
    static int nestedMarker = -1;
    protected int sceneState;
    protected int lastState;
    protected int subState;
    protected int lastSubState;
    protected int stateFrames;
    Stack stateStack = new Stack();
    WidgetNode currentScene = null;
    StatefulScene childScene = null;


    final void setScene(PanelGroup scene)
    {
        scene.onEnter();
        currentScene=scene;
    }

    protected final void popState()
    {
        // An empty stack makes pop throw EmptyStackException, so every pop needs an earlier push.
        sceneState = ((Integer)stateStack.pop()).intValue();

        // When the marker is popped and a child exists, the child pops too and a second value is
        // popped, so a real state must lie beneath the marker.
        if ((sceneState == nestedMarker) && (childScene != null)) {
            childScene.popState();
            childScene = null;
            sceneState = ((Integer)stateStack.pop()).intValue();
        }

        if (sceneState == MainGame2.BATTLE)
        {
            TD.instance.resume();
        }

        // Setting lastState to -1 makes the next updateState treat the restored state as new and
        // zero its counters.
        lastState = -1;
    }

    protected final void pushState(int newState)
    {
        stateStack.push(new Integer(sceneState));
        sceneState = newState;
    }

    // counts frames in the current state and resets on state or sub-state changes
    protected final void updateState()
    {
        stateFrames += 1;
        if (sceneState != lastState) {
            // Entering a new state zeroes the sub-state and frame count, so stateFrames is 0 on
            // each state's first frame.
            lastSubState = (this.subState = this.stateFrames = 0);
            lastState = sceneState;
        } else if (subState != lastSubState) {
            stateFrames = 0;
            lastSubState = subState;
        }
    }

    final void release()
    {
        currentScene.clearChildren();
        currentScene.onExit();
        currentScene = null;
    }

}

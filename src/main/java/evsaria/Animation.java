package evsaria;

import java.util.Vector;

// This class contains the key frames of an animation and the way the animation plays through them
public class Animation
{
    // This vector will store all key frames added by the programmer and
    // then be converted into a static array when start is called
    Vector frames = null;
    
    // This array will store all frames after calling start
    byte[] sequence = null;
    
    // Keep track of the specific animation frame that is selected. It must be a
    // byte index of the sequence array
    byte sequenceIndex = 0;
    
    // The frame currently displayed
    byte currentFrame = 0;
    
    // Keep track of how many key frame are present in the animation
    byte count = 0;

    // This will determine how fast the animation goes through each frame.
    // Zero is the fastest possible speed
    byte delay = 0;
    byte delayCounter = 0;
    
    // Indicates if the animation is currently playing forward or backward, and
    // if a one time animation has ended
    boolean forward = true;
    boolean finished = false;

    // Store the kind of animation that is to be used
    byte type;


    // The constructor will set the speed of the animation and the type of looping used
    public Animation(int time, byte type)
    {
        // A delay of n shows each frame for n + 1 calls to nextFrame; 0 changes the frame on every
        // call.
        delay = (byte) time;
        delayCounter = (byte) time;
        // Types: 0 loops forward, 1 loops back and forth, 2 loops backward, 3 plays forward once,
        // 4 plays forward then back once, and 5 plays backward once.
        this.type = type;
        frames = new Vector();
    }


    // Make sure to add a frame each time in an animation it should be displayed
    final void addFrame(int index)
    {
        // Frame indexes are stored as bytes, so values above 127 wrap around.
        frames.addElement(new Byte((byte) index));
        count++;
    }


    // Convert the Vector into an Array which will be faster to access at runtime.
    // Make sure to call this method after the animation data is loaded into memory
    final void start()
    {
        // A second build keeps the existing sequence and only rewinds the animation.
        if (frames != null)
        {
            sequence = new byte[count];
            
            for (int i=0; i<count; ++i)
            {
                sequence[i] = ((Byte)frames.elementAt(i)).byteValue();
            }
            frames = null;
        }
        
        // Reset the current animation frame and reset the looping motion direction.
        // Types that play backward start at the last frame
        switch (type)
        {
            case 0:
            case 1:
            case 3:
            case 4:
                sequenceIndex = 0;
                break;

            case 2:
            case 5:
                sequenceIndex = (byte) (count - 1);
                break;
            default:
                System.out.println("ERROR: Undefined animation type " + type);
        }
        
        // It is not finished since it has just finished building
        finished = false;
        
        // Re-run the animation cycle
        forward = true;
        // At least one frame must have been added; with none, sequence is empty and this access
        // throws.
        currentFrame = sequence[sequenceIndex];
    }


    // Every frame of the animation must update by itself since it uses
    // a fixed number of ticks since an objects update
    // NOTE: WITH ONLY ONE KEY FRAME, THE BACK AND FORTH TYPES
    // INDEX OUT OF RANGE
    final int nextFrame()
    {
        // This is only used to stop a one time animation
        if (finished == true)
        {
            return currentFrame;
        }
        else if (delayCounter == 0)
        {
            // Reset the delay since the animation is now changing
            delayCounter = delay;
            
            // Determine what needs to update
            switch (type)
            {
                // Simply update the animation frames normally
                case 0:
                    // The counter reloads here, so with a delay of 2 the frame changes on every
                    // third call.
                    sequenceIndex++;
                    if (sequenceIndex == count)
                    {
                        sequenceIndex = 0;
                    }
                    break;
                    
                // Loop all the animations frames up and down
                case 1:
                    if (forward)
                    {
                        sequenceIndex++;
                        if (sequenceIndex == count)
                        {
                            forward = false;
                            // The end frame is not repeated at a turn: 4 frames play 0, 1, 2, 3,
                            // 2, 1, 0, 1 and so on.
                            sequenceIndex = (byte) (count - 2);
                        }
                    }
                    else
                    {
                        sequenceIndex--;
                        if (sequenceIndex == -1)
                        {
                            forward = true;
                            sequenceIndex = 1;
                        }
                    }
                    break;
                    
                // Loop all the animation frames down
                case 2:
                    sequenceIndex--;
                    if (sequenceIndex < 0)
                    {
                        sequenceIndex = (byte) (count - 1);
                    }
                    break;
                    
                // Play one animation then stop forever
                case 3:
                    sequenceIndex++;
                    if (sequenceIndex == count)
                    {
                        // Just leave the last frame on screen after the animation is finished
                        sequenceIndex = (byte) (count - 1);
                        
                        // Once this is done the animation never has to be displayed again
                        finished = true;
                    }
                    break;
                    
                // Play forward then backward once, then stop
                case 4:
                    if (forward)
                    {
                        sequenceIndex++;
                        if (sequenceIndex == count)
                        {
                            forward = false;
                            // 4 frames play 0, 1, 2, 3, 2, 1, 0 and then stop on frame 0.
                            sequenceIndex = (byte) (count - 2);
                        }
                    }
                    else
                    {
                        sequenceIndex--;
                        if (sequenceIndex == -1)
                        {
                            // Once this is done the animation never has to be displayed again
                            sequenceIndex = 0;
                            finished = true;
                        }
                    }
                    break;
                    
                // Play backward once, then stop
                case 5:
                    sequenceIndex--;
                    // This runs from the last frame down to frame 0 and stops there.
                    if (sequenceIndex < 0)
                    {
                        // Once this is done the animation never has to be displayed again
                        sequenceIndex = 0;
                        finished = true;
                    }
                    break;
                    
                default:
                    System.out.println("Error: Invalid animation type " + type);
            }

            // Finally it does not matter how the state is update, it is necessary to update the frame displayed
            currentFrame = sequence[sequenceIndex];
        }
        else
        {
            delayCounter--;
        }
        
        return currentFrame;
     }
}

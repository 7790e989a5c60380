/*
 * Key for a stack frame, made from its stop point's OM element, OM part and block number plus the
 * owning thread's task ID. It can be built from explicit values or from a live OS2200StackFrame,
 * and it can be compared against another FrameID or directly against a frame.
 */
package com.fenrenix.tde.debug.core.model;

import com.fenrenix.tde.debug.core.comm.StopPoint;

public class FrameID {
    private int blockNumber ;

    private String omElt ;
    private String omPart ; 
    private String taskID ;

    /*
     * Stack ID ;
     */
    public FrameID(String omElt, String omPart,int blockNumber, String task ) {

        this.omElt = omElt ;
        this.omPart = omPart; 
        this.blockNumber = blockNumber ;
        this.taskID = task ;
    }

    /**
     * Copies the four values once; the frame's thread must be an OS2200Thread or the cast throws.
     */
    public FrameID(OS2200StackFrame frame_) {
        OS2200Thread thread = (OS2200Thread) frame_.getThread();

        omElt = frame_.getStopPoint().getOmElt() ;
        omPart = frame_.getStopPoint().getOmPart() ;
        blockNumber = frame_.getStopPoint().getBlockNumber() ;
        taskID = thread.getTaskID() ;
    }

    public int getBlockNumber() {
        return blockNumber;
    }

    public String getOmElt() {
        return omElt;
    }

    public String getOmPart() {
        return omPart;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setBlockNumber(int blockNumber) {
        this.blockNumber = blockNumber;
    }

    public void setOmElt(String omElt) {
        this.omElt = omElt;
    }

    public void setOmPart(String omPart) {
        this.omPart = omPart;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    /**
     * Compares the strings with equals and the block number with ==, stopping at the first
     * mismatch. This object's strings must be non-null, or a NullPointerException is thrown.
     */
    public boolean equals(FrameID idToCompare) {

        if ( !omElt.equals(idToCompare.getOmElt()) )
            return false ;

        if ( !omPart.equals(idToCompare.getOmPart()) )
            return false ;

        if ( !taskID.equals(idToCompare.getTaskID()))
            return false ;

        if ( !(blockNumber == idToCompare.getBlockNumber()) )
            return false ;

        return true ;

    }
    /**
     * Applies the same four tests as equals, reading straight from the frame's stop point and
     * thread, so no FrameID has to be built.
     */
    public boolean sameFrame(OS2200StackFrame frame_) {
        OS2200Thread thread = (OS2200Thread) frame_.getThread();
        StopPoint point_ = frame_.getStopPoint() ;

        if ( !omElt.equals(point_.getOmElt()) )
            return false ;

        if ( !omPart.equals(point_.getOmPart()) )
            return false ;

        if ( !taskID.equals(thread.getTaskID()))
            return false ;

        if ( !(blockNumber == point_.getBlockNumber()) )
            return false ;	    
        return true ;
    }

}

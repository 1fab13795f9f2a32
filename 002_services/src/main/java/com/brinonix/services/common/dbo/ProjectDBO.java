/*
 * Holds a project's settings together with its ordered list of StepDBO objects. Each step's
 * ordinal is its 1-based list position, and addStep, moveStep, removeStep and copyStep keep
 * ordinals in line with positions through updateStepOrdinals. The project id is stamped onto each
 * step when it is added or inserted, and setProjectId pushes it to every existing step. fromArray
 * and toArray share an 18-slot order that ends with the geo id from GeoAwareDBObject; steps are
 * never part of that array. The step list starts null and is created by the first step accessor
 * that needs it.
 */
package com.brinonix.services.common.dbo;

import com.brinonix.services.common.api.APIException;
import com.brinonix.services.common.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Project data object, holding the project settings and its ordered list
 * of steps.
 */
public class ProjectDBO extends GeoAwareDBObject {
  
  public static final Class<ProjectDBO> CLASS = ProjectDBO.class;
  public static final String TYPE_KEY = "Project";
  
  /**
   * Character codes for the active and sticky flags; the fields below hold these flags as
   * booleans.
   */
  public static final char ACTIVE_YES = 'Y';
  public static final char ACTIVE_NO  = 'N';

  public static final char STICKY_YES = 'Y';
  public static final char STICKY_NO  = 'N';

  // List of steps
  private ArrayList<StepDBO> steps = null;
  
  /**
   * Enumerates the possible in-use states of a project object.
   */
  public enum InUse {
    NO, YES, CHAIN;
    
    public static final Class<InUse> CLASS = InUse.class;
    
    /**
     * A value that is not a String, null included, yields null. Otherwise TextUtils.toEnum maps
     * the string onto a constant.
     */
    public static InUse fromObject(Object obj) throws APIException {
      if (!(obj instanceof String)) {
        return null;
      }
      return TextUtils.toEnum(CLASS, (String) obj);
    }
  }
  
  /**
   * isLive treats any positive id as live, so the default 0 reads as not yet live.
   */
  private int           projectId        = 0;
  private int           level            = 0;
  private String        description      = null;
  private String        buildClass       = null;
  private String        selectorId       = null;
  /**
   * Default tag for a new project; setTag trims any replacement.
   */
  private String        tag              = "BUILD_$B"; //$NON-NLS-1$
  private int           environmentId    = 0;
  private boolean       active           = true;
  private int           startNotify      = 0;
  private int           passNotify       = 0;
  private int           failNotify       = 0;
  private int           maxThread        = 0;
  private int           runLimit         = 0;
  private int           tagSync          = 0;
  private boolean       sticky           = false;
  private int           passChainId      = 0;
  private int           failChainId      = 0;
  
  @Override
  public boolean isLive() {
	  return projectId > 0;
  }
  
  

  /**
   * Appends the step and sets its ordinal to the new list size, so ordinals are 1-based: the first
   * step added gets 1 and the third gets 3.
   */
  public void addStep(StepDBO step) {
    if(steps == null) {
      steps = new ArrayList<StepDBO>();
    }
    steps.add(step);
    step.setProjectId(projectId);
    step.setStepOrdinal(steps.size());
  }

  /**
   * stepOrdinal here is a 0-based list index. With 3 steps, index 1 inserts at position 1 and
   * renumbers indices 1..3 to ordinals 2..4. Any index at or past the size, such as 10, appends as
   * ordinal 4.
   */
  public void addStep(StepDBO step, int stepOrdinal) throws APIException {
    if(steps == null) {
      steps = new ArrayList<StepDBO>();
    }
    
    /* Find insertion point */
    if(stepOrdinal >= steps.size()) {  /* Beyond end of list? */
      // The append path sets the project id and ordinal itself.
      addStep(step);
    } else {
      // A negative index never satisfies the size test above, so every negative index ends up here
      // and throws.
      if(stepOrdinal < 0) {
        throw APIException.badIndex(stepOrdinal);
      }
      /* Insert at specific point */
      steps.add(stepOrdinal, step);      
      // Stamps the project id on the inserted step; its ordinal is set by the renumbering below.
      step.setProjectId(projectId);
      /* Update subsequent step ordinals */
      updateStepOrdinals(stepOrdinal);
    }
  }

  public boolean getActive() {
    return active;
  }

  public String getBuildClass() {
    return buildClass;
  }

  public int getEnvironmentId() {
    return environmentId;
  }
  
  @Override
  public String getTypeKey() {
	  return TYPE_KEY;
  }
  
  public int getRunLimit() {
	return runLimit;
}



public int getFailChainId() {
    return failChainId;
  }

  public int    getFailNotify() {
    return failNotify;
  }

  public int    getLevel()        {
    return level;
  }

  public int    getMaxThread()    {
    return maxThread;
  }

  /**
   * The name is held in the description field; setName trims it.
   */
  public String getName()         {
    return description;
  }

  public int    getPassChainId()  {
    return passChainId;
  }
  
  public int    getPassNotify()   {
    return passNotify;
  }
  
  public int    getProjectId()    {
    return projectId;
  }
  
  public String getSelectorId()   {
    return selectorId;
  }
  
  public int    getStartNotify()  {
    return startNotify;
  }
  
  public boolean  getSticky()       {
    return sticky;
  }

  public String getTag() {
    return tag;
  }

  public int    getTagSync()      {
    return tagSync;
  }

  public void setActive( boolean active ) {
    this.active = active;
  }

  public void setBuildClass( String buildClass ) {
    this.buildClass = buildClass;
  }

  public void setEnvironmentId( int environmentId ) {
    this.environmentId = environmentId;
  }

  public void setRunLimit(int newRunLimit) {
	  runLimit = newRunLimit;
  }
  
  public void setFailChainId( int newChain )  {
    failChainId = newChain;
  }

  public void setFailNotify( int notify )  {
    failNotify = notify;
  }

  public void setLevel( int level )        {
    this.level = level;
  }

  public void setMaxThread( int maxThread ){
    this.maxThread = maxThread;
  }

  public void setName( String name )       {
    this.description = ( name == null ) ? null : name.trim();
  }

  public void setPassChainId( int newChain ) {
    passChainId = newChain;
  }

  public void setPassNotify( int notify )  {
    passNotify = notify;
  }

  /**
   * Every existing step gets the new id, so steps stay tied to this project.
   */
  public void setProjectId( int newProjectId ) {
    this.projectId = newProjectId;
    // Propagate the new project ID to all steps
    if (getSteps() != null) {
      for (StepDBO step: getSteps() ) {
        step.setProjectId(newProjectId);
      }
    }
  }

  public void setSelectorId( String selectorId ) {
    this.selectorId = selectorId;
  }

  public void setStartNotify( int notify ) {
    startNotify = notify;
  }

  public void setSticky( boolean sticky ) {
    this.sticky = sticky;
  }

  public void setTag( String tag )         {
    this.tag = ( tag == null ) ? null : tag.trim();
  }

  public void setTagSync( int tagSync )    {
    this.tagSync = tagSync;
  }

  
  @Override
  public int hashCode()
  {
    // The hash is the project id alone, so all unsaved projects with id 0 share a hash.
    return getProjectId();
  }

  /**
   * Create a string representation of this object, including the list of
   * steps.
   */
  @Override
  public String toString()
  {
    // Uses the simple runtime class name, so a subclass prints its own name.
    String name = getClass().getName();
    name = name.substring( name.lastIndexOf( '.' ) + 1 );
    StringBuilder buf = new StringBuilder( name ).append( '[' );

    buf.append("projectId="    + getProjectId()     + ", " ); //$NON-NLS-1$
    buf.append("level="        + getLevel()         + ", " ); //$NON-NLS-1$
    buf.append("name="         + getName()          + ", " ); //$NON-NLS-1$
    buf.append("class="        + getBuildClass()    + ", " ); //$NON-NLS-1$
    buf.append("selectorId="   + getSelectorId()    + ", " ); //$NON-NLS-1$
    buf.append("tag="          + getTag()           + ", " ); //$NON-NLS-1$
    buf.append("envId="        + getEnvironmentId() + ", " ); //$NON-NLS-1$
    buf.append("active="       + getActive()        + ", " ); //$NON-NLS-1$
    buf.append("snotify="      + getStartNotify()   + ", " ); //$NON-NLS-1$
    buf.append("pnotify="      + getPassNotify()    + ", " ); //$NON-NLS-1$
    buf.append("fnotify="      + getFailNotify()    + ", " ); //$NON-NLS-1$
    buf.append("maxThread="    + getMaxThread()     + ", " ); //$NON-NLS-1$
    buf.append("runLimit="     + getRunLimit()      + ", " ); //$NON-NLS-1$
    buf.append("tagSync="      + getTagSync()       + ", " ); //$NON-NLS-1$
    buf.append("sticky="       + getSticky()        + ", " ); //$NON-NLS-1$
    buf.append("passChainId="  + getPassChainId()   + ", " ); //$NON-NLS-1$
    buf.append("failChainId="  + getFailChainId()   + ", " ); //$NON-NLS-1$
    buf.append("geoId="        + getGeoId()         + ", " ); //$NON-NLS-1$
    // Appends the step list's own string form; prints "null" when no list exists yet.
    buf.append("steps= <"      + steps              + ">]" ); //$NON-NLS-1$
    
    return buf.toString();
  }

  @Override
  public ProjectDBO fromArray( Object[] data ) throws APIException {
    // Slots 0..17 must match toArray. setProjectId here also re-stamps any steps already held.
    checkArray( 18, data );
    setProjectId(    TextUtils.toInt(     data[  0], getProjectId())); //$NON-NLS-1$
    setLevel(        TextUtils.toInt(     data[  1], getLevel())); //$NON-NLS-1$
    setName(         TextUtils.toString(  data[  2], getName())); //$NON-NLS-1$
    setBuildClass(   TextUtils.toString(  data[  3], getBuildClass())); //$NON-NLS-1$
    setSelectorId(   TextUtils.toString(  data[  4], getSelectorId())); //$NON-NLS-1$
    setTag(          TextUtils.toString(  data[  5], getTag())); //$NON-NLS-1$
    setEnvironmentId(TextUtils.toInt(     data[  6], getEnvironmentId())); //$NON-NLS-1$
    setActive(       TextUtils.toBoolean( data[  7], getActive())); //$NON-NLS-1$
    setStartNotify(  TextUtils.toInt(     data[  8], getStartNotify())); //$NON-NLS-1$
    setPassNotify(   TextUtils.toInt(     data[  9], getPassNotify())); //$NON-NLS-1$
    setFailNotify(   TextUtils.toInt(     data[ 10], getFailNotify())); //$NON-NLS-1$
    setMaxThread(    TextUtils.toInt(     data[ 11], getMaxThread())); //$NON-NLS-1$
    setRunLimit(  		TextUtils.toInt(     data[ 12], getRunLimit())); //$NON-NLS-1$
    setTagSync(      TextUtils.toInt(     data[ 13], getTagSync())); //$NON-NLS-1$
    setSticky(       TextUtils.toBoolean( data[ 14], getSticky())); //$NON-NLS-1$
    setPassChainId(  TextUtils.toInt(     data[ 15], getPassChainId())); //$NON-NLS-1$
    setFailChainId(  TextUtils.toInt(     data[ 16], getFailChainId())); //$NON-NLS-1$
    // The geo id field and its accessors come from GeoAwareDBObject.
    setGeoId(        TextUtils.toString(  data[ 17], getGeoId()));
    return this;
  }

  @Override
  public Object[] toArray() {
    return new Object[] {
      getProjectId(),
      getLevel(),
      getName(),
      getBuildClass(),
      getSelectorId(),
      getTag(),
      getEnvironmentId(),
      getActive(),
      getStartNotify(),
      getPassNotify(),
      getFailNotify(),
      getMaxThread(),
      getRunLimit(), 
      getTagSync(),
      getSticky(),
      getPassChainId(),
      getFailChainId(),
      getGeoId()
    };
  }
 
  @Override
  public ProjectDBO clone()
  {
    // Copies each field through its setter, so the name and tag are trimmed again. setProjectId
    // runs before the clone has any steps, so it reaches no step.
    ProjectDBO clone = new ProjectDBO();
    
    clone.setProjectId(getProjectId());
    clone.setLevel(getLevel());
    clone.setName(getName());
    clone.setBuildClass(getBuildClass());
    clone.setSelectorId(getSelectorId());
    clone.setTag(getTag());
    clone.setEnvironmentId(getEnvironmentId());
    clone.setActive(getActive());
    clone.setStartNotify(getStartNotify());
    clone.setPassNotify(getPassNotify());
    clone.setFailNotify(getFailNotify());
    clone.setMaxThread(getMaxThread());
    clone.setRunLimit(getRunLimit());
    clone.setTagSync(getTagSync());
    clone.setSticky(getSticky());
    clone.setPassChainId(getPassChainId());
    clone.setFailChainId(getFailChainId());
    clone.setGeoId(getGeoId());
    
    // Each step is cloned individually, so the copy does not share step objects with this project.
    // An empty or null list leaves the clone's steps null.
    if ((steps != null) && (steps.size() > 0)) {
    	ArrayList<StepDBO> alSteps = new ArrayList<StepDBO>(steps.size());
    	
    	for (StepDBO step : steps) {
    	  alSteps.add((StepDBO) step.clone());
    	}
    	
		// setSteps copies the list again; the cloned steps keep their own ordinals and project
		// ids.
		clone.setSteps(alSteps);
    }
    
    return clone;
  }

  /**
   * Passes the current size as the target, so addStep takes its append branch and the copy becomes
   * the last step.
   */
  public void copyStep(int fromStepIndex, String newCloneUid) throws APIException {
    /* Check for proper uninitialized steps list */
    if(steps == null) {
      steps = new ArrayList<StepDBO> ();
    }
    copyStep(fromStepIndex, steps.size(), newCloneUid);
  }
  
   /**
    * The source index is checked first; a bad source throws before the target is looked at. The
    * copy is a clone with a new uid, inserted through addStep.
    */
   public void copyStep(int  fromStepIndex, 
                        int  toStepIndex, 
                        String     newCloneUid)
    throws APIException
  {
    /* Check for proper uninitialized steps list */
    if(steps == null) {
      steps = new ArrayList<StepDBO> ();
    }
    if((fromStepIndex >= 0) && 
       (fromStepIndex < steps.size())) {
      if(toStepIndex < 0) {
        throw APIException.badIndex(toStepIndex);
      }
      StepDBO step = steps.get(fromStepIndex);
      StepDBO clonedStep = (StepDBO) step.clone();
      clonedStep.setUid(newCloneUid);
      addStep(clonedStep, toStepIndex);
    } else {
      throw APIException.badIndex(fromStepIndex);
    }
  }
  
  /**
   * Returns the live list itself, or null if no step has been added and no step accessor has run.
   */
  public List<StepDBO> getSteps() {
    return steps;
  }
  
  /**
   * Returns the first step whose uid matches; a null or empty uid, or no match, gives null.
   */
  public StepDBO getStep(String stepUid) {
    /* Check for proper uninitialized steps list */
    if(steps == null) {
      steps = new ArrayList<StepDBO> ();
    }
    if((steps != null) && (!TextUtils.isEmpty(stepUid))) {
      for(StepDBO step : steps) {
        if(step.getUid().equals(stepUid)) {
          return step;
        }
      }
    }
    return null;
  }

  /**
   * The argument is a 0-based index, not the 1-based ordinal. Out of range gives null instead of
   * an exception.
   */
  public StepDBO getStep(int stepOrdinal) {
    /* Check for proper uninitialized steps list */
    if(steps == null) {
      steps = new ArrayList<StepDBO> ();
    }
    if((stepOrdinal >= 0) && (stepOrdinal < steps.size())) {
      return steps.get(stepOrdinal);
    } else {
      return null;
    }
  }
  
  /**
   * Removes the step, then reinserts it at the target index in the shortened list. With A,B,C,D,
   * moving 0 to 2 gives B,C,A,D. The last line renumbers from the lower index, here 0, so the
   * ordinals read 1..4.
   */
  public void moveStep(int fromStepIndex, int toStepIndex) throws APIException {
    /* Check for proper uninitialized steps list */
    if(steps == null) {
      steps = new ArrayList<StepDBO> ();
    }
    if((fromStepIndex >= 0) && 
       (fromStepIndex < steps.size())) {
      if(toStepIndex < 0) {
        throw APIException.badIndex(toStepIndex);
      }
      // Same position: returns with no change and no renumbering.
      if(fromStepIndex == toStepIndex) {
        return;
      }
      StepDBO stepToMove = steps.remove(fromStepIndex);
      addStep(stepToMove, toStepIndex);
      // Starting at the lower of the two indices covers every position whose step changed.
      updateStepOrdinals((fromStepIndex <= toStepIndex) ? fromStepIndex : toStepIndex);
    } else {
      throw APIException.badIndex(fromStepIndex);
    }
  }
  
  /**
   * Removes by 0-based index; later steps move down one and are renumbered from that index.
   */
  public StepDBO removeStep(int stepOrdinal) throws APIException {
    /* Check for proper uninitialized steps list */
    if(steps == null) {
      steps = new ArrayList<StepDBO> ();
    }
    if((stepOrdinal >= 0) && (stepOrdinal < steps.size())) {
      StepDBO retVal = steps.remove(stepOrdinal);
      updateStepOrdinals(stepOrdinal);
      return retVal;
    } else {
      throw APIException.badIndex(stepOrdinal);
    }
      
  }

  /**
   * Removes only the first step whose uid matches. An empty or null uid, or no match, returns null
   * with the list unchanged.
   */
  public StepDBO removeStep(String stepUid) {
    StepDBO retVal = null;
    /* Check for proper uninitialized steps list */
    if(steps == null) {
      steps = new ArrayList<StepDBO> ();
    }
    if(!TextUtils.isEmpty(stepUid)) {
      for (int idx=0; idx< steps.size(); idx++) {
        // Calling equals on the argument means a step with a null uid compares as unequal.
        if (stepUid.equals( ((StepDBO) (steps.get(idx))).getUid() )) {
          retVal = steps.remove(idx);
          updateStepOrdinals(idx);
          break;
        }
      }
    }
    return retVal;
  }

  /**
   * Copies the given list, so later changes to the caller's list do not reach this project. Null
   * leaves the current list in place. Ordinals and project ids on the given steps are not changed.
   */
  public void setSteps(List<StepDBO> steps) {
    if(steps != null) {
      this.steps = new ArrayList<StepDBO>(steps);
    }
  }
  
  /* Having added or removed a step, update the ordinals to match their index position */
  private void updateStepOrdinals(int startingIndex) {
    // Sets each step's ordinal to its index plus one, from startingIndex to the end of the list.
    if(startingIndex >= 0) {
      if(steps != null) {
        for(int i=startingIndex; i<steps.size(); i++) {
          StepDBO step = (StepDBO) steps.get(i);
          step.setStepOrdinal(i+1);
        }
      }
    }
  }
  
}

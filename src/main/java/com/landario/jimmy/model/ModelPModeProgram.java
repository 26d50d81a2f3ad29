/*
 * Holds one program setting of ratio, flow rate and pause time. setValues can overwrite all three
 * at once. equals compares each field within an absolute tolerance. It overloads rather than
 * overrides Object.equals, so it is used only when the argument's static type is
 * ModelPModeProgram.
 */
package com.landario.jimmy.model;

import tw.valsavo.lib.log.OrangeLogger;

public class ModelPModeProgram {

  private double ratio;
  private double flow_rate;
  private double pause_time;

  public ModelPModeProgram(double r, double fr, double pt){
    ratio = r;
    flow_rate = fr;
    pause_time = pt;
  }

  public boolean equals(ModelPModeProgram prog){
    // Absolute tolerance: 1.0 and 1.0000005 compare equal, while 1.0 and 1.00001 do not.
    double diff = 0.000001;
    if(Math.abs(this.ratio - prog.ratio) > diff)
      return false;
    if(Math.abs(this.flow_rate - prog.flow_rate) > diff)
      return false;
    if(Math.abs(this.pause_time - prog.pause_time) > diff)
      return false;
    // Reached only when all three fields are within tolerance.
    return true;
  }

  // setter
  public void setValues(double r, double fr, double pt) {
    ratio = r;
    flow_rate = fr;
    pause_time = pt;
  }

  public boolean isPause() {
    // Only a positive pause counts; 0.0 or a negative value means no pause.
    return pause_time > 0.0;
  }

  // getter
  public double getFlowRate() { return flow_rate; }

  public double getRatio() { return ratio; }

  public double getPauseTime() { return pause_time; }

  public void printDebug() {
    OrangeLogger.debug("***ModelPModeProgram***");
    OrangeLogger.debug("  ratio : " + ratio);
    OrangeLogger.debug("  flow_rate : " + flow_rate);
    OrangeLogger.debug("  pause_time : " + pause_time);
  }

}

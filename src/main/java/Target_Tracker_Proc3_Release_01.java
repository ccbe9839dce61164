import processing.core.PApplet;
import processing.core.PImage;
import processing.serial.Serial;

public class Target_Tracker_Proc3_Release_01 extends PApplet {

//#############################################
  // Target Tracker GUI
  // Reads two floating values from serial
  //  distance and angle
  // Status Line Area: USB COM message, Transmit Message,
  //                   Receive Message, Mouse Coordinates
/////////////////////////////////////////

//GUI Control Messages
int audFlag=1,comFlag=0,drawFlag=0; // Flags
int mX,mY,mON,index=0;  // Mouse Position and ON flag
int DP=10,originX=400,originY=383; // Default Values and Origin
int TR,TG,TB; //Text Color Variables only Red used
int refreshFlag=1,runFlag=0;   //Control Flags
int radFlag=0,gunFlag=0;  //Control Flags
float distance=0, x, y, angle=0;
String data="";
String any=""; //any use string
String Radius=""; String Theta="";

  //Serial COM Variables
Serial usbPort; // The serial port you will be using
String comName="",msgCOM="None";  //Name of first serial device and message
String msgAud="ON ",msgGun="OFF",msgRad="OFF",msgDP="10 ",msgSwp="OFF";  //Message for Sweep and other control
String msgRx="",msgTx="";   //Received and Transmitted Message

//Loaded Images
PImage img;

public void setup() {
  img = loadImage("Background.png");  // This line loads the image into the PC RAM
  mON=0;   // Mouse coordinate display is OFF
  drawRadarScrn();
  getCOMPort();    //Get any COM ports
  delay(1500);  
  println("Ready!");
}
  
//############################################
public void draw() {  //Continous Loop 
    if (mON > 0) {
      drawMouseXY();
    }

  switch (drawFlag){
    case 0: break;  //does nothing
    case 1: 
      // During a sweep the background is kept, so points build up; otherwise only the newest point
      // shows.
      if (runFlag==0){ 
        drawRadarScrn(); }
        drawRxMsg();
        fill(255,255,30);
        ellipse(x,y,10,10); 
        drawFlag=0; 
       break; //draw radar
  } // end of switch drawFlag
  
  switch (refreshFlag){
    case 0: break;  //does nothing
    case 1: 
      drawRadarScrn();
      refreshFlag=0; 
      break; //draw radar and refresh data text
  }
}

//######################################## End of Draw

 public void drawCOMMsg() {
    // Red marks a missing port; TR is reset so later fields draw black.
    if (comFlag < 1) {
      TR=255;    // draw message in RED
    } 
   drawTxtField(msgCOM,92,494);
   TR=0;
 }
 public void drawDPMsg() {
   drawTxtField(msgDP,630,429);
 }
 public void drawGunMsg() {
   drawTxtField(msgGun,457,461);
 }
 
public void drawMouseXY() {
//Print mouse positions on upper left corner
  if (mouseX!=mX|mouseY!=mY){
    fill(200,200,200);
    rect(10,8,50,30);
    fill(0,0,0);
    text("X="+mouseX,12,20);
    text("Y="+mouseY,12,34);
    mX=mouseX;mY=mouseY;
    }
}
 
public void drawRadarScrn() {
    background(img);
    drawSwpMsg();
    drawRadMsg();
    drawDPMsg();
    drawGunMsg();
    drawCOMMsg();
    drawRxMsg();
    drawTxMsg();
   }
   
public void drawRadMsg() {
   drawTxtField(msgRad,457,429);
 }

 public void drawRxMsg() {
    // A blank string is drawn first because a shorter new message would not cover the old one.
    drawTxtField("                            ",244,494);//erase
    drawTxtField(msgRx,248,494);
 }

 public void drawSwpMsg() {
   drawTxtField(msgSwp,457,397);
 }
 
public void drawTxMsg() {
    drawTxtField("                            ",540,494);//erase 
    drawTxtField(msgTx,528,494);
}


public void drawTxtField(String zM,int zX,int zY){
   stroke(242,242,242);
   fill(242,242,242);
   // Paints a box the width of the text in the background colour, so the old text is covered.
   rect(zX,zY, 8+textWidth(zM),14);
   fill(TR,TG,TB);
   text(zM,zX+4,zY+12);
}

  @Override
  public void exit() {
      // The stop message is sent before closing; the delay gives it time to go out.
      usbPortWrite("XX.");
      delay(20);
      super.exit();
    } 
//############################

//############################
  public void getCOMPort(){
    //clear prior com port
    if (comFlag > 0){
      // The old port is stopped before a new one is opened.
      usbPort.stop();
      comFlag=0;
      msgCOM="----";
      delay(100);
    }
    //find com
    if (Serial.list().length>0) {
      // Only the first listed device is used.
      comName=Serial.list()[0];
      println(comName);
      usbPort = new Serial(this, comName, 19200);
      usbPort.bufferUntil(46); // [ASCII for '.']
      comFlag=1;
      msgCOM=comName;
    }
    else {
      comFlag=0;
      msgCOM="----";
    }
    refreshFlag=1;   //redraw display
  }

   //######################################################
public void mousePressed(){
      mX=mouseX;
      mY=mouseY;
//#############  Mouse coordinate display toggle
if (mX<60 & mY<40){
  if (mON<1) {
    mON=1;}
   else {mON=0;} 
   // The redraw removes the coordinate box when the display is turned off.
   refreshFlag=1;
}
//#############  Sweep, Radar and Gun toggles
if(mX>239 & mX<522){
   if(mY>387 & mY<421){  //Line 1
     toggleRadSweep();}
   if(mY>419 & mY<452){  //Line 2
     toggleRadOnOff();}
   if(mY>451 & mY<484){  //Line 3
     toggleGunOnOff();}
    
   }
if(mX>521 & mX<6675){
   if(mY>387 & mY<421){  //Line 1
     sendRadCntr();}
   if(mY>451 & mY<484){  //Line 3
     sendGunCntr();}
}

if(mX>582 & mX<614){
   if(mY>419 & mY<436){  //Increase/Decrease DP
     sendDPInc(1);}
   if (mY>435 & mY<453){
     sendDPInc(-1);}
}

//################ RESET Button
if(mX>718 & mX<778 & mY>22 & mY<84)
    {refreshFlag=1;}

    
//################  Target Acquire
  if (mX>29 & mX<770 & mY>15 & mY<originY) { //inside Radar area
    radarClick(); 
   }
//############### Get Rescan COM Ports
  if (mX>85 & mX<172 & mY>488 & mY<514) //Press in COM Name field
    {
      getCOMPort();
    }
    

//################ Send Mode Commands
if(mY>419 & mY<453){
   if(mX>37 & mX<94){
     //Mode 1 = sweep, radar and gun OFF
     sendMode(1);}
   if(mX>92 & mX<148){
     //Mode 2 = sweep and radar ON, gun OFF
     sendMode(2);}
   if(mX>146 & mX<202){
     //Mode 3 = sweep, radar and gun ON
     sendMode(3);}
}
}
//######################################### End of Mouse Pressed
public void mouseDragged(){
      mX=mouseX;   //User is dragging mouse
      mY=mouseY;   //Need to continuously have point
      //################  Target Acquire
    if (mX>29 & mX<770 & mY>29 & mY<400) { //inside Radar area
        radarClick(); 
     }
}

public void radarClick(){
    float zXL = abs(originX - mX - 1); //X Location
    float zYL = abs(originY - mY - 1);  //Y Location
    float zRL =sqrt(sq(zXL)+sq(zYL));
    // Only clicks in the ring 343 to 370 pixels from the origin count as aiming.
    if (zRL<=370 & zRL>=343){  //Radius Length is min/max range
      // Manual aiming stops the sweep.
      if (runFlag>0) {
        runFlag=0;
        msgSwp="OFF";
        drawSwpMsg();
      }
      // This is the angle from vertical. zYL can be 0; float division then gives infinity, so atan
      // returns 90 degrees with no exception.
      angle = atan(zXL/zYL); 
      float zTheta = 180*angle/PI;
      // Points left of the origin send 90 minus theta and points right send 90 plus, so 0 is left
      // and 180 is right. A click at 399,27 sends "RM90.".
      if (mX<=originX-1){
          msgTx="RM"+str(PApplet.parseInt(90-zTheta))+"."; }
      else {msgTx="RM"+str(PApplet.parseInt(90+zTheta))+"."; }
      drawTxMsg();
      usbPortWrite(msgTx);
    } //end small loop
}

public void sendDPInc(int zInc) {
  DP=DP+zInc;
  // DP stays within 1 to 10.
  if (DP>10) {DP=10;}
  if (DP<1) {DP=1;}
  msgTx="DP"+str(DP)+".";
  usbPortWrite(msgTx);
  drawTxMsg();
  msgDP=str(DP)+" ";
  drawDPMsg();
}

public void sendGunCntr() {
  msgTx="GC.";
  usbPortWrite(msgTx);
  drawTxMsg();
}

public void sendMode(int zMode){
  switch(zMode){
  case 1: 
    msgTx="M1."; 
    runFlag=0;
    msgSwp="OFF";
    radFlag=0;
    msgRad="OFF";
    gunFlag=0;
    msgGun="OFF";
  break;  
  case 2: 
    msgTx="M2."; 
    runFlag=1;
    msgSwp=" ON";
    radFlag=1;
    msgRad=" ON";
    gunFlag=0;
    msgGun="OFF";
  break;  
  case 3: 
    msgTx="M3."; 
    runFlag=1;
    msgSwp=" ON";
    radFlag=1;
    msgRad=" ON";
    gunFlag=1;
    msgGun=" ON";
  break;  
  }
  usbPortWrite(msgTx);
  drawTxMsg();
  // Redraws all status fields at once after the mode change.
  refreshFlag=1;
}

public void sendRadCntr(){
  msgTx="RC.";
  usbPortWrite(msgTx);
  drawTxMsg();
  runFlag=0;
  msgSwp="OFF";
  drawSwpMsg();
}

public void serialEvent(Serial usbPort) {
//interrupt handler for serial port
String test;  // Third character, marks a target message
  // bufferUntil(46) makes this fire once a '.' arrives; the read string keeps that '.' at its end.
  data = usbPort.readStringUntil(46);
  // A target message has '>' as its third character; any other message is dropped.
  test=data.substring(2,3);
  if ( test.equals(">") ) { 
    // Strips the first three characters and the trailing '.', leaving "radius,angle".
    data=data.substring(3,data.length()-1);
    msgRx=">"+data; // Real Rx Message no-blank
//#####################  Get the position of comma
    index =data.indexOf(",");
    Radius = data.substring(0,index);
    // Radius is divided by 12.4 to get screen pixels: 124 gives 10 pixels.
    distance = PApplet.parseFloat(Radius)/12.4f;
//################ Track Moving Target
    if (distance>0) {
      Theta = data.substring(index+1,data.length());
      angle = PApplet.parseFloat(Theta)/180*PI;
      // Angle 0 plots left of the origin and 90 straight up: 124 at 90 gives x=400, y=373.
      x = originX - distance*cos(angle);
      y = originY - distance*sin(angle);
      drawFlag=1;
      } else if (distance<0){
        refreshFlag=1;  //Refresh Only
        } 
  //########  End of Getting Target Location
  }
  else {
  data="";
  }   
} // End of Serial Event

public void toggleGunOnOff() {
  // Gun On/Off
  if(gunFlag>0){
    msgTx="GA0.";
    gunFlag=0;
    msgGun="OFF";
  }
  else{
    msgTx="GA1.";
    gunFlag=1;
    msgGun=" ON";
  }
  usbPortWrite(msgTx);
  drawTxMsg();
  drawGunMsg();
}
  
public void toggleRadOnOff() {
  // Radar On/Off
  if(radFlag>0){
    msgTx="U0.";
    radFlag=0;
    msgRad="OFF";
  }
  else{
    msgTx="U1.";
    radFlag=1;
    msgRad=" ON";
  }
  usbPortWrite(msgTx);
  drawTxMsg();
  drawRadMsg();
}
    
public void toggleRadSweep() {
  // Sweep On/Off
  if(runFlag>0){
    msgTx="RS0.";
    runFlag=0;
    msgSwp="OFF";
  }
  else{
    msgTx="RS1.";
    runFlag=1;
    msgSwp=" ON";
  }
  usbPortWrite(msgTx);
  drawTxMsg();
  drawSwpMsg();
}
  
      
public void usbPortWrite(String zmsg){
    // usbPort is only assigned when a device was found, so writes are skipped without one.
    if (comFlag > 0){
     usbPort.write(zmsg);
    }
}  
  
//###################

  public void settings() {  size(800, 528); }

  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "Target_Tracker_Proc3_Release_01" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}

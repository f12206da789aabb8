/*
 * Runs one command in a shell started from /system/xbin/su and returns everything the shell
 * printed to standard output as a single string.
 */
package com.syrora.jiatianxia.tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RootCMD 
{
public static String execRootCmd(String cmd) 
{
String result=""; 
DataOutputStream dos=null; 
DataInputStream dis=null; 

Process p=null; 
try 
 { 
p=Runtime.getRuntime().exec("/system/xbin/su"); 

dos=new DataOutputStream(p.getOutputStream()); 
dis=new DataInputStream(p.getInputStream()); 

// The command is written before "exit" so that the shell runs it and then ends, which lets the
// read loop below reach end of stream.
dos.writeBytes(cmd+"\n"); 
dos.flush(); 

dos.writeBytes("exit\n"); 
dos.flush(); 

String line=null; 
// readLine strips line terminators, so lines are joined with no separator. For example, output
// "a\nb" returns "ab".
while((line=dis.readLine())!=null) 
  {
  result+=line; 
  }

p.destroy();

 } catch(Exception e) 
 {
        // On any exception the text read so far is returned, and that text is "" if su could not
        // be started.
        e.printStackTrace();
 }
 finally 
 {
        if(dos!=null) 
        {
            try 
            {
                 dos.close(); 
             } catch(IOException e) 
             { 
                  e.printStackTrace(); 
              }
          }  

          if(dis!=null) 
          { 
               try 
               {
                   dis.close(); 
                } catch(IOException e) 
                {
                    e.printStackTrace(); 
                 }  
          } 

          if(p!=null) 
          { 
              p.destroy(); 
           }  
    }  
    return result;
  }  
}

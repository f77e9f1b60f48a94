/*
 * Stores a name and grade pair. Both are null until assigned, and clear resets both to empty
 * strings rather than null.
 */
package org.teldanix.bean;

public class SelfTest {
    public String name;
    public String grade;
    public void clear(){
        name = "";
        grade = "";
    }
    @Override
    public String toString() {

        return "SelfTest [name=" + name + ", grade=" + grade + "]";
    }
    
    
}

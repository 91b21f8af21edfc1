/*
 * An ArrayList of boxed bytes, with helpers that append a primitive byte array and copy the
 * contents back out into a new one.
 */
package com.elreto.jt808;

import java.util.ArrayList;
import java.util.Collection;

/**<p>
 *  基本类型集合数据扩展类
 *</p>
 */
public class MyBytesList extends ArrayList<Byte>
{

    private static final long serialVersionUID = -3836663162665915135L;
    
    public MyBytesList()
    {
        super();
    }
    
    public MyBytesList(int initialCapacity)
    {
        super(initialCapacity);
    }
    public MyBytesList(Collection<? extends Byte> c)
    {
        super(c);
    }
    public void addRange(byte[] items)
    {
        for (byte b : items)
        {
            this.add(b);
        }
    }
    public int getCount()
    {
        return this.size();
    }
    public byte[] toBytes()
    {
        byte[] bs = new byte[this.size()];

        for (int i = 0; i < this.size(); i++)
        {
            // Unboxing here means a null element, which the inherited add allows, throws
            // NullPointerException.
            bs[i] = this.get(i);
        }
        return bs;
    }

}

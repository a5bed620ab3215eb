/*
 * Equality for snapshot subclasses: an object of this runtime class, or a subclass of it, is
 * compared through privateEquals.
 */
package com.evtator.mbsactivities;

public abstract class AbstractDataSnapshot <SnapShot>
{
    @Override
    public boolean equals(Object other)
    {
        return getClass().isInstance( other ) ? privateEquals((SnapShot)other) : false;
    }

    public abstract boolean privateEquals(SnapShot set);
}

/*
 * Reports whether the current user is a demo user.
 */
package com.solvolio.commonlogos;

/**
 * User management
 */
public interface IUserManager
{
    boolean isDemoUser();
}

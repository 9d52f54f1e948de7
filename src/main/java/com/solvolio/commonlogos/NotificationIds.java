package com.solvolio.commonlogos;

/**
 * Static class containing IDs used for notifications, for all intents and purposes assumed to be
 * unique in the application.
 */
public final class NotificationIds
{
  // avoid instantiation
  private NotificationIds()
  {
  }
}

/*
 * Abstract bus message that carries a fixed code and a type, and exposes the type through getEnum
 * so that EnumHolder consumers can route it.
 */
package flipboard.gui.section;

import flipboard.toolbox.rx.EnumHolder;

public abstract class SectionFragment$UserBusMessage
  implements EnumHolder
{
  public final int messageCode;
  public SectionFragment$UserBusMessage$Type type;
  
  public SectionFragment$UserBusMessage(int code)
  {
    messageCode = code;
    // Every message starts as SOURCE_MUTED; type is public and not final, so it can be changed
    // after construction.
    type = SectionFragment$UserBusMessage$Type.SOURCE_MUTED;
  }
  
  @Override
  public final Enum getEnum()
  {
    return type;
  }
}

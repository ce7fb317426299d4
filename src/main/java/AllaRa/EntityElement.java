/*
 * Entity record that also keeps the EntityType property read from its IcsReader; the default
 * constructor leaves it empty.
 */
package AllaRa;

public class EntityElement extends EntityBase
{
private String entityType;
public  EntityElement()
{
  entityType = "";
}
public  EntityElement(String speciesId, IcsReader entity)
{
  super(speciesId, entity);
  entityType = entity.getProperty("EntityType");
}
public String getEntityType()
{
  return entityType;
}
@Override
public Object clone()
                 throws CloneNotSupportedException
{
  return super.clone();
}
}

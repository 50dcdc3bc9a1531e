package com.zallador.is.wpm.repo.git.operations;

import com.zallador.is.wpm.api.IRepository;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.WpmException;
import com.zallador.is.wpm.impl.Messages;
import com.zallador.is.wpm.repo.RepositoryOperation;

import java.util.regex.Pattern;

/**
 * Search operation on a repository.
 */
public class SearchOperation
  extends RepositoryOperation
{
  // A regular expression matched against the repository's versions
  private String searchExpr = null;
  
  /**************************************************************************
   * Constructor
   * @param repo The repository IRepository
   * @param searchExpr The search expression
   **************************************************************************/
  public SearchOperation(final IRepository repo, String searchExpr)
  {
    super(repo, OperationType.SEARCH);
    this.searchExpr = searchExpr;
  }

  
  /**************************************************************************
   * Puts the repository's versions that the expression (a regular expression)
   * finds a match in into the messages.
   * @throws WpmException
   **************************************************************************/
  @Override
  protected void onExecute()
    throws WpmException
  {
    Pattern pattern = Pattern.compile(searchExpr);
    Messages found = new Messages(MessageType.OUT);
    getRepository().getAllVersionNumbers(true, true).stream()
        .filter(version -> pattern.matcher(version).find()).forEach(found::addText);
    getOpState().addMessage(found);
  }
}
